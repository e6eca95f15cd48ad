/*
 * Tests the jobs end to end by running App through ToolRunner on a small comments file in a
 * temporary folder and reading the output back, and tests the row parser, map-string conversion,
 * Bloom filter setup and the average tuple on their own. The first argument chooses the job, the
 * next two are the input and output paths, and any further arguments are passed after them.
 */
package com.meltavo.mr;

import com.meltavo.mr.avg.AvgCoupleTuple;
import com.meltavo.mr.bloom.BloomFilterSetup;
import com.meltavo.mr.utils.SOParser;
import com.meltavo.mr.utils.StringMap;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.hasEntry;
import static org.hamcrest.core.IsEqual.equalTo;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.apache.hadoop.io.DataInputBuffer;
import org.apache.hadoop.io.DataOutputBuffer;
import org.apache.hadoop.util.ToolRunner;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppTest {

    /**
     * Also serves as the expected output, since the grep and bloom jobs write matching rows
     * unchanged.
     */
    private static final String row1 = "  <row Id=\"1\" PostId=\"1\" Score=\"2\" Text=\"Is this risk worth it?\" "
            + "CreationDate=\"2016-08-02T15:38:51.353\" UserId=\"7\" />";
    private static final String row2 = "  <row Id=\"2\" PostId=\"1\" Score=\"0\" Text=\"It was designed for that.\" "
            + "CreationDate=\"2016-08-02T15:40:12.007\" UserId=\"8\" />";

    /**
     * Gives each test a new empty folder, so the fixed names comments.xml and out do not clash
     * between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs App as main does on a small comments file and returns the lines of the job's output.
     * Hour 15 holds two comments and hour 16 three; the row without UserId and CreationDate, like
     * the XML declaration, is skipped by every job.
     */
    private List<String> runJob(String command, String... rest) throws Exception {
        File input = folder.newFile("comments.xml");
        Files.write(input.toPath(), List.of("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "<comments>", row1, row2,
                "  <row Id=\"3\" PostId=\"5\" Score=\"0\" Text=\"What's your goal?\" "
                        + "CreationDate=\"2016-08-02T16:44:46.497\" UserId=\"8\" />",
                "  <row Id=\"4\" PostId=\"5\" Score=\"0\" Text=\"Thanks!\" />",
                "  <row Id=\"5\" PostId=\"6\" Score=\"1\" Text=\"Good point\" CreationDate=\"2016-08-02T16:05:00.000\" UserId=\"7\" />",
                "  <row Id=\"6\" PostId=\"6\" Score=\"0\" Text=\"Not so sure.\" CreationDate=\"2016-08-02T16:15:00.000\" UserId=\"9\" />",
                "</comments>"));
        // Left uncreated because the job creates the output directory itself.
        File output = new File(folder.getRoot(), "out");
        String[] args = new String[rest.length + 3];
        args[0] = command;
        args[1] = input.getPath();
        args[2] = output.getPath();
        System.arraycopy(rest, 0, args, 3, rest.length);
        assertThat(ToolRunner.run(new App(), args), equalTo(0));
        // Reads only the first part file, so the expected lines assume the whole result lands in
        // one file.
        String part = output.list((dir, name) -> name.startsWith("part-"))[0];
        return Files.readAllLines(new File(output, part).toPath());
    }

    @Test
    public void grepJob() throws Exception {
        // Only row 1 has "risk" in it, so only that line is written.
        assertThat(runJob("grep", ".*risk.*"), contains(row1));
    }

    @Test
    public void distinctJob() throws Exception {
        // The user ids are 7, 8, 8, 7 and 9 across the rows, and repeats collapse to 7, 8, 9 in
        // sorted order.
        assertThat(runJob("distinct"), contains("7", "8", "9"));
    }

    @Test
    public void medianStdJob() throws Exception {
        // Hour 15: lengths 22 and 25; hour 16: lengths 17, 10 and 12.
        assertThat(runJob("medianstd"), contains("15\t23.5\t2.1213202", "16\t12.0\t3.6055512"));
    }

    @Test
    public void bloomJob() throws Exception {
        String filter = new File(folder.getRoot(), "filter.bin").getPath();
        // Arguments are the word list, where to write the filter, the false-positive rate and the
        // expected member count.
        String[] setup = {"bloomsetup", "src/test/resources/bloomTrainSet.txt", filter, "0.000001", "100"};
        assertThat(ToolRunner.run(new App(), setup), equalTo(0));
        // Row 2 passes because its token "designed" is in the word list, while row 1 has no listed
        // word.
        assertThat(runJob("bloom", filter), contains(row2));

        // A missing word list must fail the setup, not save an empty filter.
        String missing = new File(folder.getRoot(), "missing.bin").getPath();
        String[] noWords = {"bloomsetup", "noSuchWords.txt", missing, "0.000001", "100"};
        // The IOException from reading the word list must reach the caller instead of becoming an
        // exit code.
        assertThrows(IOException.class, () -> ToolRunner.run(new App(), noWords));
        assertFalse(new File(missing).exists());
    }

    @Test
    public void unknownCommand() throws Exception {
        // Both no arguments and an unknown command name must end with exit code 1 instead of
        // running a job.
        assertThat(ToolRunner.run(new App(), new String[0]), equalTo(1));
        assertThat(ToolRunner.run(new App(), new String[]{"sort"}), equalTo(1));
    }

    @Test
    public void testSOCommendParser() {
        String line = "  <row Id=\"3\" PostId=\"5\" Score=\"0\" Text=\"What's " +
                "your goal? What kind of bot? Have you researched anything yet?\" " +
                "CreationDate=\"2016-08-02T15:44:46.497\" UserId=\"8\" />";
        Map<String, String> comments = SOParser.parseCommend(line);
        System.out.println(comments);
        assertThat(comments.get("Id"), equalTo("3"));
        // Exactly the six attributes of the row are keys, with no extra entries for the tag or
        // spacing.
        assertThat(comments.keySet(), containsInAnyOrder("CreationDate", "Id", "PostId", "Text", "UserId", "Score"));
        assertThat(comments, hasEntry("Score", "0"));
        assertThat(comments, hasEntry("PostId", "5"));
        assertThat(comments, hasEntry("Id", "3"));
        assertThat(comments, hasEntry("UserId", "8"));

    }

    @Test
    public void testSOParserIncorrectString() {
        // An empty line and the XML declaration both give an empty map, which is why the jobs skip
        // such lines.
        String line = "";
        Map<String, String> comments = SOParser.parseCommend(line);
        assertThat(comments.size(), equalTo(0));
        line = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>";
        comments = SOParser.parseCommend(line);
        assertThat(comments.size(), equalTo(0));
    }

    @Test
    public void testMapStringConvertor() {
        // The string form lists key:value pairs separated by semicolons.
        String line = "1:2;2:1;3:3";
        SortedMap<Integer, Integer> map = StringMap.convert(line);
        System.out.println(map);
        TreeMap<Integer, Integer> test = new TreeMap<>();
        test.put(500, 1);
        test.put(200, 21);
        test.put(300, 11);
        test.put(700, 3);
        test.put(100, 10);
        String testLine = StringMap.convert(test);
        System.out.println(testLine);
        // Converting the map to a string and back must give an equal map, so the round trip loses
        // no entries.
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
        // The leading and trailing ".*" let the pattern match a word anywhere in a single-line
        // string.
        String regex = ".*risk.*";
        if (test.matches(regex)) {
            System.out.println("matched");
        } else {
            System.out.println("not matched");
        }
        assertTrue(test.matches(regex));
    }

    @Test
    public void bloomFilterTest() throws IOException {
        String inputFilePath = "src/test/resources/bloomTrainSet.txt";
        // Uses the same rate and member count as the bloom job, so about 2876 bits and 20 hashes.
        BloomFilterSetup filter = BloomFilterSetup.populate(inputFilePath, 0.000001f, 100);
        // Writes to the working directory, not the temporary folder, so the file stays after the
        // test.
        filter.save("bloomFilter.bin");

        // An absent word should test false; at this rate a false positive is unlikely but not
        // impossible.
        assertThat(filter.contains("Vasya"), equalTo(false));
        assertThat(filter.contains("designed"), equalTo(true));

        // Checking again after a reload shows that saving and loading keep the filter's answers.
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
        // getLength is passed because the buffer behind getData can be longer than the bytes
        // written.
        in.reset(out.getData(), out.getLength());
        AvgCoupleTuple read = new AvgCoupleTuple();
        read.readFields(in);
        assertThat(read.toString(), equalTo("2.5\t4.0"));
    }
}
