/*
 * Builds, saves, loads and queries a Hadoop Bloom filter of text lines. populate sizes the bit
 * vector from the expected member count and false-positive rate, picks a hash count from that
 * size, and adds every line of a file as a key. save and load move the filter through its own
 * binary form, and contains tests a string with the same byte encoding that populate used.
 */
package com.meltavo.mr.bloom;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.apache.hadoop.util.bloom.BloomFilter;
import org.apache.hadoop.util.bloom.Key;
import org.apache.hadoop.util.hash.Hash;

public class BloomFilterSetup {

    private BloomFilter filter;

    private BloomFilterSetup(BloomFilter filter) {
        this.filter = filter;
    }

    public static BloomFilterSetup load(String bloomFilterPath) throws IOException {
        BloomFilter filter = new BloomFilter();
        try (DataInputStream dis = new DataInputStream(new FileInputStream(bloomFilterPath))) {
            filter.readFields(dis);
        }
        return new BloomFilterSetup(filter);
    }

    /**
     * Each line, blank ones included, becomes one key. If the file cannot be read, Files.lines
     * throws IOException and no filter is returned.
     */
    public static BloomFilterSetup populate(String inputFilePath, float falsePosRate, int numMembers)
            throws IOException {
        int vectorSize = getOptimalBloomFilterSize(numMembers, falsePosRate);
        int nbHash = getOptimalK(numMembers, vectorSize);

        BloomFilter filter = new BloomFilter(vectorSize, nbHash, Hash.MURMUR_HASH);
        try (Stream<String> stream = Files.lines(Paths.get(inputFilePath))) {
            stream.forEach(line -> filter.add(new Key(line.getBytes())));
        }
        return new BloomFilterSetup(filter);
    }

    public void save(String outputFilePath) throws IOException {
        try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(outputFilePath))) {
            filter.write(dos);
        }
    }

    public boolean contains(String test) {
        return filter.membershipTest(new Key(test.getBytes()));
    }

    /**
     * Computes m = ceil(n * ln p / -(ln 2)^2). For n = 100 and p = 0.000001, ln p is about -13.82,
     * giving about 2875.5 and so 2876 bits.
     */
    public static int getOptimalBloomFilterSize(int numMembers, float falsePosRate) {
        return (int) Math.ceil(numMembers * Math.log(falsePosRate) / Math.log(1 / Math.pow(2, Math.log(2))));
    }

    /**
     * Computes k = round(m * ln 2 / n). For 2876 bits and 100 members this is about 19.93, so 20
     * hash functions.
     */
    public static int getOptimalK(int numMembers, int vectorSize) {
        return (int) Math.round(vectorSize * Math.log(2) / numMembers);
    }

}
