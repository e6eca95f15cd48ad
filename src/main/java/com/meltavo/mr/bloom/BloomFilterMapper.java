/*
 * Keeps only the comment rows whose text has at least one word found in a Bloom filter, writing
 * each such row unchanged with no key. Before any record, setup reads the serialized filter from
 * the job's first cache file into the shared filter field. Each map call then parses the row,
 * splits its Text attribute on whitespace and tests the tokens in order until one is a member.
 */
package com.meltavo.mr.bloom;

import com.meltavo.mr.utils.SOParser;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.NullWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.util.bloom.BloomFilter;
import org.apache.hadoop.util.bloom.Key;

public class BloomFilterMapper extends Mapper<Object, Text, NullWritable, Text> {

    /**
     * Created empty; setup replaces its size, hash count and bits with those read from the cache
     * file.
     */
    private BloomFilter filter = new BloomFilter();

    @Override
    protected void setup(Context context) throws IOException, InterruptedException {
        // Only the first cache file is read, so the filter must be the first one registered with
        // the job.
        URI[] uris = Job.getInstance(context.getConfiguration()).getCacheFiles();
        System.out.println("Reading Bloom filter from: " + uris[0].toString());
        Path p = new Path(uris[0]);
        System.out.println("Name: " + p.getName());

        // Opens the file by its bare name, relative to the task's working directory, where the
        // cache file is expected under that name.
        DataInputStream strm = new DataInputStream(new FileInputStream(p.getName()));
        filter.readFields(strm);
        strm.close();
    }

    @Override
    protected void map(Object key, Text value, Context context) throws IOException, InterruptedException {
        // Rows without a Text attribute, such as the XML declaration or the closing tag, give no
        // entry and are skipped.
        Map<String, String> parsed = SOParser.parseCommend(value.toString());
        String text = parsed.get("Text");

        if (text != null) {
            // Tokens keep their punctuation, so "that." from row two is tested as "that.", while
            // "designed" is tested as is.
            StringTokenizer tokenizer = new StringTokenizer(text);
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                // A Bloom filter can report words that were never added, so a row may pass on a
                // false positive but never fails on a listed word.
                if (filter.membershipTest(new Key(token.getBytes()))) {
                    context.write(NullWritable.get(), value);
                    // Stops at the first hit, so a row with several listed words is still written
                    // once.
                    break;
                }
            }
        }
    }
}
