/*
 * For each hour key, collects every comment length, sorts them and writes their median and sample
 * standard deviation as one MedianStdTuple. The list and the result tuple are fields reused across
 * keys, so each reduce call starts by clearing the list.
 */
package com.meltavo.mr.std1;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.hadoop.io.IntWritable;
import org.apache.hadoop.mapreduce.Reducer;

public class MedianStdReducer extends Reducer<IntWritable, IntWritable, IntWritable, MedianStdTuple> {

    private MedianStdTuple result = new MedianStdTuple();
    private ArrayList<Float> commentLengths = new ArrayList<>();

    @Override
    protected void reduce(IntWritable key, Iterable<IntWritable> values, Context context) throws IOException,
            InterruptedException {
        int count = 0;
        int sum = 0;
        // Without this, lengths from the previous hour would stay in the list and skew both
        // statistics.
        commentLengths.clear();
        for (IntWritable i : values) {
            commentLengths.add((float) i.get());
            sum += i.get();
            count++;
        }
        System.out.println(key.get() + "\t" + count + "\t" + sum);
        Collections.sort(commentLengths);

        // With an even count the median is the mean of the two middle values: lengths 22 and 25
        // give (22 + 25) / 2 = 23.5. With an odd count the middle one is taken: sorted 10, 12, 17
        // give 12.
        if (count % 2 == 0) {
            result.setMedian((commentLengths.get(count / 2 - 1) + commentLengths.get(count / 2)) / 2.0f);
        } else {
            result.setMedian(commentLengths.get(count / 2));
        }

        float mean = (float) sum / count;
        float sumOfSquares = 0.0f;
        for (Float f : commentLengths) {
            sumOfSquares += (f - mean) * (f - mean);
        }
        // Divides by count - 1 for the sample deviation: for 10, 12, 17 the mean is 13, squares
        // add to 9 + 1 + 16 = 26, and sqrt(26 / 2) is about 3.606. A single value gives 0 / 0, so
        // its deviation is NaN.
        result.setStd((float) Math.sqrt(sumOfSquares / (count - 1)));

        context.write(key, result);
    }


}
