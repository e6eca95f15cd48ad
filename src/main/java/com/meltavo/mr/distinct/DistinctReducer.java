/*
 * Each key reaches reduce once with all its grouped values. Writing only the key and ignoring the
 * values leaves one output line per distinct key.
 */
package com.meltavo.mr.distinct;

import java.io.IOException;

import org.apache.hadoop.io.NullWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Reducer;

/**
 * Writes each UserId once, however many rows it came from.
 */
public class DistinctReducer extends Reducer<Text, NullWritable, Text, NullWritable> {

    @Override
    protected void reduce(Text key, Iterable<NullWritable> values, Context context) throws IOException,
            InterruptedException {
        context.write(key, NullWritable.get());
    }
}
