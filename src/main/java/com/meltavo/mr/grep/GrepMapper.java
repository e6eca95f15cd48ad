/*
 * Writes every input line that matches a regular expression, taken from the job setting
 * "mapregex", unchanged with no key.
 */
package com.meltavo.mr.grep;

import java.io.IOException;

import org.apache.hadoop.io.NullWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Mapper;

public class GrepMapper extends Mapper<Object, Text, NullWritable, Text> {

    private String regex;

    @Override
    protected void setup(Context context) throws IOException, InterruptedException {
        regex = context.getConfiguration().get("mapregex");
        super.setup(context);
    }

    @Override
    protected void map(Object key, Text value, Context context) throws IOException, InterruptedException {
        String txt = value.toString();
        // String.matches needs the whole line to match, so a pattern for a word inside a line must
        // be wrapped, as in ".*risk.*".
        if (txt.matches(regex)) {
            context.write(NullWritable.get(), value);
        }
    }
}
