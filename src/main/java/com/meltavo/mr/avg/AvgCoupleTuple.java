/*
 * Holds an average and a count as two floats that Hadoop can pass between tasks. The fields travel
 * as average then count, and toString prints them in that order separated by a tab.
 */
package com.meltavo.mr.avg;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.hadoop.io.Writable;

public class AvgCoupleTuple implements Writable {

    private float average;
    private float count;

    public float getAverage() {
        return average;
    }

    public void setAverage(float average) {
        this.average = average;
    }

    public float getCount() {
        return count;
    }

    public void setCount(float count) {
        this.count = count;
    }

    /**
     * Writes average before count; readFields must read in the same order, or the two values come
     * back swapped.
     */
    public void write(DataOutput out) throws IOException {
        out.writeFloat(average);
        out.writeFloat(count);
    }

    public void readFields(DataInput in) throws IOException {
        average = in.readFloat();
        count = in.readFloat();
    }

    @Override
    public String toString() {
        // Float fields always print with a decimal part, so average 2.5 and count 4 give
        // "2.5\t4.0".
        return average  + "\t" + count;
    }
}
