/*
 * Configures and submits one of four MapReduce jobs chosen by the first argument, or builds a
 * Bloom filter file locally without any job. ToolRunner strips generic Hadoop options into the
 * configuration before run sees the remaining arguments. Each case sets its own mapper, reducer
 * and types. The shared input and output paths come from args[1] and args[2] after the switch, and
 * run then blocks until the job ends, returning 0 on success and 1 on failure or an unknown
 * command.
 */
package com.meltavo.mr;

import com.meltavo.mr.bloom.BloomFilterMapper;
import com.meltavo.mr.bloom.BloomFilterSetup;
import com.meltavo.mr.distinct.DistinctMapper;
import com.meltavo.mr.distinct.DistinctReducer;
import com.meltavo.mr.grep.GrepMapper;
import com.meltavo.mr.std1.MedianStdMapper;
import com.meltavo.mr.std1.MedianStdReducer;
import com.meltavo.mr.std1.MedianStdTuple;

import org.apache.hadoop.conf.Configured;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.IntWritable;
import org.apache.hadoop.io.NullWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;
import org.apache.hadoop.util.Tool;
import org.apache.hadoop.util.ToolRunner;

/**
 * Starts the job named by the first argument.
 */
public class App extends Configured implements Tool {

    private static final String usage = "usage: App grep <input> <output> <regex> | distinct <input> <output>"
            + " | medianstd <input> <output> | bloomsetup <word list> <filter file> <false positive rate> <members>"
            + " | bloom <input> <output> <filter file>";

    public static void main(String[] args) throws Exception {
        System.exit(ToolRunner.run(new App(), args));
    }

    @Override
    public int run(String[] args) throws Exception {
        // With no arguments the command is empty, which falls to the default case and prints
        // usage.
        String command = args.length > 0 ? args[0] : "";
        Job job = Job.getInstance(getConf(), command);
        job.setJarByClass(App.class);
        switch (command) {
            case "grep":
                // The regex reaches map tasks through the job configuration under the key
                // mapregex. A missing args[3] throws ArrayIndexOutOfBoundsException here.
                job.getConfiguration().set("mapregex", args[3]);
                job.setMapperClass(GrepMapper.class);
                // Zero reduce tasks means map output is written straight to the output path, with
                // no shuffle or sort.
                job.setNumReduceTasks(0);
                job.setOutputKeyClass(NullWritable.class);
                job.setOutputValueClass(Text.class);
                break;
            case "distinct":
                job.setMapperClass(DistinctMapper.class);
                job.setReducerClass(DistinctReducer.class);
                job.setOutputKeyClass(Text.class);
                job.setOutputValueClass(NullWritable.class);
                break;
            case "medianstd":
                job.setMapperClass(MedianStdMapper.class);
                job.setReducerClass(MedianStdReducer.class);
                // The map output value type differs from the final value type, so it is declared
                // separately; the map output key falls back to the IntWritable output key.
                job.setMapOutputValueClass(IntWritable.class);
                job.setOutputKeyClass(IntWritable.class);
                job.setOutputValueClass(MedianStdTuple.class);
                break;
            case "bloomsetup":
                // Runs in this process and returns before any paths are set. args[3] is parsed as
                // a float rate and args[4] as an int count.
                BloomFilterSetup.populate(args[1], Float.parseFloat(args[3]), Integer.parseInt(args[4])).save(args[2]);
                return 0;
            case "bloom":
                // The filter file is shipped through the distributed cache so that every map task
                // can read its own local copy.
                job.addCacheFile(new Path(args[3]).toUri());
                job.setMapperClass(BloomFilterMapper.class);
                job.setNumReduceTasks(0);
                job.setOutputKeyClass(NullWritable.class);
                job.setOutputValueClass(Text.class);
                break;
            default:
                System.err.println(usage);
                return 1;
        }
        // Reached only by grep, distinct, medianstd and bloom, since the other cases return early.
        FileInputFormat.addInputPath(job, new Path(args[1]));
        FileOutputFormat.setOutputPath(job, new Path(args[2]));
        // Passing true prints job progress to the console while it waits.
        return job.waitForCompletion(true) ? 0 : 1;
    }
}
