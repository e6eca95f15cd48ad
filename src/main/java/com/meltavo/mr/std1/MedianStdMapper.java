/*
 * Turns each comment row into a pair of the hour it was created and the length of its text, so
 * that a reducer gets all lengths for one hour. Rows missing Text or CreationDate are skipped, and
 * rows whose date fails to parse are dropped after printing the error.
 */
package com.meltavo.mr.std1;

import com.meltavo.mr.utils.SOParser;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.hadoop.io.IntWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Mapper;

public class MedianStdMapper extends Mapper<Object, Text, IntWritable, IntWritable> {

    private IntWritable hour = new IntWritable();
    private IntWritable commentLength = new IntWritable();
    /**
     * Parses dates such as "2016-08-02T15:38:51.353". Parsing and getHours both use the default
     * time zone, so the hour matches the HH field, 15 here.
     */
    private static final SimpleDateFormat frmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

    @Override
    protected void map(Object key, Text value, Context context) throws IOException, InterruptedException {
        Map<String, String> vals = SOParser.parseCommend(value.toString());
        String text = vals.get("Text");
        String dateStr = vals.get("CreationDate");

        if (text != null && dateStr != null) {
            try {
                Date dt = frmt.parse(dateStr);
                hour.set(dt.getHours());
                // Length counts characters of the attribute value as parsed: "Is this risk worth
                // it?" gives 22.
                commentLength.set(text.length());
                context.write(hour, commentLength);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }
}
