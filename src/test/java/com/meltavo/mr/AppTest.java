package com.meltavo.mr;

import com.meltavo.mr.avg.AvgCoupleTuple;
import com.meltavo.mr.bloom.BloomFilterSetup;
import com.meltavo.mr.utils.SOParser;
import com.meltavo.mr.utils.StringMap;

import java.io.IOException;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.hasEntry;
import static org.hamcrest.core.IsEqual.equalTo;
import static org.junit.Assert.assertTrue;

import org.apache.hadoop.io.DataInputBuffer;
import org.apache.hadoop.io.DataOutputBuffer;
import org.junit.Test;

public class AppTest {

    @Test
    public void testSOCommendParser() {
        // A single row in the comment-dump format: each XML attribute becomes one map entry keyed
        // by the attribute name.
        String line = "  <row Id=\"3\" PostId=\"5\" Score=\"0\" Text=\"What's " +
                "your goal? What kind of bot? Have you researched anything yet?\" " +
                "CreationDate=\"2016-08-02T15:44:46.497\" UserId=\"8\" />";
        Map<String, String> comments = SOParser.parseCommend(line);
        System.out.println(comments);
        assertThat(comments.get("Id"), equalTo("3"));
        // Only these six attributes are expected, so the leading spaces and the closing "/>" must
        // not yield extra keys.
        assertThat(comments.keySet(), containsInAnyOrder("CreationDate", "Id", "PostId", "Text", "UserId", "Score"));
        assertThat(comments, hasEntry("Score", "0"));
        assertThat(comments, hasEntry("PostId", "5"));
        assertThat(comments, hasEntry("Id", "3"));
        assertThat(comments, hasEntry("UserId", "8"));

    }

    @Test
    public void testSOParserIncorrectString() {
        String line = "";
        Map<String, String> comments = SOParser.parseCommend(line);
        // An empty line has no attributes and must give an empty map rather than throw.
        assertThat(comments.size(), equalTo(0));
        line = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>";
        comments = SOParser.parseCommend(line);
        assertThat(comments.size(), equalTo(0));
    }

    @Test
    public void testMapStringConvertor() {
        // The format is "key:value" pairs separated by ";", read into a map sorted by key.
        String line = "1:2;2:1;3:3";
        SortedMap<Integer, Integer> map = StringMap.convert(line);
        System.out.println(map);
        // Keys go in out of order so the printed string shows the TreeMap ordering, here 100, 200,
        // 300, 500, 700.
        TreeMap<Integer, Integer> test = new TreeMap<>();
        test.put(500, 1);
        test.put(200, 21);
        test.put(300, 11);
        test.put(700, 3);
        test.put(100, 10);
        String testLine = StringMap.convert(test);
        System.out.println(testLine);
        // Turning the string back into a map should give the same five entries as the map the
        // string was built from.
        SortedMap<Integer, Integer> testMap = StringMap.convert(testLine);
        System.out.println(testMap);
        assertThat(testMap, equalTo(test));

    }

    @Test
    public void regex() {
        String test = "I think the AI Box is actually a bad introduction to AI risk; " +
                "it targets a specific small part of the explanation, which is &quot;how " +
                "could anyone ever be convinced to let an AI out of the box?&quot;. To someone" +
                " who thinks that AI is worth using, they've already decided it's worth " +
                "letting out of the box. The Orthogonality Thesis is probably the best " +
                "place to start, I think.";
        // String.matches must match the whole string, so the pattern needs ".*" on both sides to
        // find "risk" anywhere.
        String regex = ".*risk.*";
        if (test.matches(regex)) {
            System.out.println("matched");
        } else {
            System.out.println("not matched");
        }
        assertTrue(test.matches(regex));
    }

    @Test
    public void ploomFilterTest() throws IOException {
        String inputFilePath = "src/test/resources/bloomTrainSet.txt";
        // Sized for 100 members at a false positive rate of 1e-6, which gives a 2876-bit vector
        // and 20 hashes.
        BloomFilterSetup filter = BloomFilterSetup.populate(inputFilePath, 0.000001f, 100);
        filter.save("bloomFilter.bin");

        // With a 1e-6 false positive rate a word absent from the training file should test
        // negative, and Bloom filters never give false negatives.
        assertThat(filter.contains("Vasya"), equalTo(false));
        assertThat(filter.contains("designed"), equalTo(true));

        // Checking the same words after loading from disk confirms that writing and reading the
        // filter round-trips.
        filter = BloomFilterSetup.load("bloomFilter.bin");
        assertThat(filter.contains("Vasya"), equalTo(false));
        assertThat(filter.contains("designed"), equalTo(true));


    }

    @Test
    public void avgCoupleTupleRoundTrip() throws IOException {
        // The tuple must come back whole through write/readFields and print as two columns.
        AvgCoupleTuple tuple = new AvgCoupleTuple();
        tuple.setAverage(2.5f);
        tuple.setCount(4);
        DataOutputBuffer out = new DataOutputBuffer();
        tuple.write(out);
        DataInputBuffer in = new DataInputBuffer();
        in.reset(out.getData(), out.getLength());
        AvgCoupleTuple read = new AvgCoupleTuple();
        read.readFields(in);
        assertThat(read.toString(), equalTo("2.5\t4.0"));
    }
}
