/*
 * Serializes two floats as eight bytes, median first and then standard deviation, and prints them
 * tab-separated for text output. Setters fill an instance before it is written, and readFields
 * overwrites both fields of a reused instance.
 */
package com.meltavo.mr.std1;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.hadoop.io.Writable;

/**
 * Hadoop value holding the median and the standard deviation of one hour's comment lengths.
 */
public class MedianStdTuple implements Writable {

    /**
     * Both fields stay 0 until they are set or read.
     */
    private float median;
    private float std;

    public void setMedian(float median) {
        this.median = median;
    }

    public void setStd(float std) {
        this.std = std;
    }

    /**
     * readFields must read the fields in the same order this method writes them.
     */
    public void write(DataOutput out) throws IOException {
        out.writeFloat(median);
        out.writeFloat(std);
    }

    public void readFields(DataInput in) throws IOException {
        median = in.readFloat();
        std = in.readFloat();
    }

    @Override
    public String toString() {
        // Tab-separated so text output splits into two columns.
        return median + "\t" + std;
    }
}
