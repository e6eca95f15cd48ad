/*
 * Writes the UserId attribute of each comment row as a key with an empty value, so repeats of one
 * id share a key after the shuffle. Rows without UserId produce nothing.
 */
package com.meltavo.mr.distinct;

import com.meltavo.mr.utils.SOParser;

import java.io.IOException;
import java.util.Map;

import org.apache.hadoop.io.NullWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Mapper;

public class DistinctMapper extends Mapper<Object, Text, Text, NullWritable>  {

    /**
     * One Text is reused for every record; context.write serializes its current content, so
     * resetting it on the next call does not change earlier output.
     */
    private Text outUserId = new Text();

    @Override
    protected void map(Object key, Text value, Context context) throws IOException, InterruptedException {
        Map<String, String> parsed = SOParser.parseCommend(value.toString());
        String userId = parsed.get("UserId");
        if (userId != null) {
            outUserId.set(userId);
            context.write(outUserId, NullWritable.get());
        }
    }
}
