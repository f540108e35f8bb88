/*
 * Stores timestamped x/y/z samples in a list of fixed-capacity ModelAccel chunks, with
 * cumModelAccelListSizes holding running totals so that a global sample index maps to a chunk and
 * an offset within it. addSample fills the last chunk until it is full, then opens a new one, and
 * removeChunk drops the oldest chunk and shifts the totals and the read cursor to match. Most
 * methods hold the lock on this; isLOCK, setLOCK, equals and hashCode do not.
 */
package com.selverex.lib;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ModelAccelList {

    // member variables
    private boolean LOCK = false;
    /**
     * Chunks in insertion order, with the oldest at position 0.
     */
    private List<ModelAccel> modelAccelList;
    /**
     * Running totals with a leading 0: entry k is the number of samples in the chunks before chunk
     * k, so chunks holding 50 and 20 samples give [0, 50, 70] and the list always has one more
     * entry than there are chunks.
     */
    private List<Integer> cumModelAccelListSizes;
    /**
     * Total sample count, kept equal to the last running total.
     */
    private int numSamples;
    /**
     * A global position across all chunks; removeChunk lowers it by the size of the removed chunk,
     * never below 0.
     */
    private int index; // index of current sample

    public ModelAccelList() {

        modelAccelList = new ArrayList<>();
        cumModelAccelListSizes = new ArrayList<>();
        // The leading 0 lets the first chunk start at offset 0 and gives every append a previous
        // total to add to.
        cumModelAccelListSizes.add(0);
        numSamples = 0;

        index = 0;


    }


    // add a new chunk to list (a warning is printed when locked, the chunk is added anyway)
    public void add(ModelAccel modelAccel) {
        synchronized (this) {
            if (LOCK) {
                System.out.println("com.selverex.app......... LOCK == true!!!!!!!!!!!!");
            }
            // The chunk's getArraySize() extends the totals whatever its fill, so [0, 50] plus a
            // chunk of 30 becomes [0, 50, 80].
            modelAccelList.add(modelAccel);

            // update lists of sizes
            cumModelAccelListSizes.add(cumModelAccelListSizes.get(cumModelAccelListSizes.size() - 1) + modelAccel.getArraySize());
            numSamples = numSamples + modelAccel.getArraySize();
        }
    }


    // remove oldest chunk
    public void removeChunk() {
        // Needs at least one chunk, because ArrayList.remove(0) throws on an empty list. With
        // totals [0, 50, 70], dropping the first entry leaves [50, 70], and the loop then
        // subtracts 50 from each entry to give [0, 20]. It runs backwards so that entry 0 is still
        // 50 while the later entries are adjusted.
        synchronized (this) {
            modelAccelList.remove(0);

            // update lists of sizes
            cumModelAccelListSizes.remove(0);
            // After the removal, the first total is the removed chunk's size, which is why it is
            // subtracted from numSamples and from index.
            numSamples = numSamples - cumModelAccelListSizes.get(0);

            // update your index
            index = Math.max(0, index  - cumModelAccelListSizes.get(0));

            // update cumulative list of sizes (subtract the new first element from every entry)
            for (int i = cumModelAccelListSizes.size() - 1; i >= 0; i--)
                cumModelAccelListSizes.set(i, cumModelAccelListSizes.get(i) - cumModelAccelListSizes.get(0));
        }
    }


    // configure new sample - add to last chunk while it isn't full, else create new chunk
    public void addSample(long timestamp, double x, double y, double z, int arraySize) {
        // The arraySize argument matters only when a chunk is created. With arraySize 50, the 51st
        // sample finds the last chunk full, so the totals change from [0, 50] to [0, 50, 1].
        synchronized (this) {
            // A new chunk starts when there are none or when the last chunk is full, its
            // getArraySize() at its capacity. arraySize is the capacity of a new chunk.
            if (modelAccelList.size() == 0 || modelAccelList.get(modelAccelList.size() - 1).getArraySize() == modelAccelList.get(modelAccelList.size() - 1).getTimestamp().length) {

                // create new chunk
                ModelAccel modelAccel = new ModelAccel(arraySize);
                modelAccel.addSample(timestamp, x, y, z);

                // add to list
                modelAccelList.add(modelAccel);

                // update lists
                numSamples = numSamples + 1;
                cumModelAccelListSizes.add(cumModelAccelListSizes.get(cumModelAccelListSizes.size() - 1) + 1);

            } else {

                // add to existing chunk
                modelAccelList.get(modelAccelList.size() - 1).addSample(timestamp, x, y, z);

                // update lists
                numSamples = numSamples + 1;
                // update last element of cumModelAccelListSizes
                cumModelAccelListSizes.set(cumModelAccelListSizes.size() - 1, cumModelAccelListSizes.get(cumModelAccelListSizes.size() - 1) + 1);
            }
        }
    }


    // return a requested chunk of data
    public ModelAccel getChunk(int n) {
        // n is a chunk number, not a sample index, and ArrayList throws if it is out of range.
        synchronized (this) {
            return modelAccelList.get(n);
        }
    }


    // Getters

    public void incrementIndex() {
        // Moves the cursor forward one sample; nothing here bounds it by numSamples.
        synchronized (this) {
            this.index += 1;
        }
    }
    public int getIndex() {
        synchronized (this) {
            return index;
        }
    }
    /**
     * Returns the live list rather than a copy, so callers see later changes and can alter this
     * object's totals.
     */
    public List<Integer> getCumModelAccelListSizes() {
        synchronized (this) {
            return cumModelAccelListSizes;
        }
    }


    /**
     * Walks the totals to find the chunk holding index, then reads at offset index minus that
     * chunk's start. With totals [0, 50, 70] and index 60, i stops at 1 and the offset is 10. An
     * empty list prints a message and returns 0.
     */
    public long getTimestamp(int index) {
        synchronized (this) {

            int i = 0;

            if (numSamples == 0) {
                System.out.println("modelAccelList is empty");
                return (long) 0;
            } else {
                // This loop can leave i equal to the chunk count when index is at or past the end;
                // the chunk lookup below caps it at the last chunk, and the offset is capped at
                // the array's last slot.
                while (i + 1 < cumModelAccelListSizes.size() && index >= cumModelAccelListSizes.get(i + 1))
                    i += 1;

                long[] tmp = modelAccelList.get(Math.min(modelAccelList.size() - 1, i)).getTimestamp();

                long ans = tmp[Math.min(index - cumModelAccelListSizes.get(Math.min(i, cumModelAccelListSizes.size() - 1)), tmp.length - 1)];
                return ans;
            }
        }
    }


    /**
     * Uses the same lookup as getTimestamp, but the tighter loop bound keeps i at most the last
     * chunk index. With totals [0, 50, 70], capacity 50 and index 100, the offset is 100 − 50 =
     * 50, capped to 49.
     */
    public double getX(int index) {
        synchronized (this) {

            int i = 0;

            if (numSamples == 0) {
                System.out.println("modelAccelList is empty");
                return 0;
            } else {
                while (i + 1 < cumModelAccelListSizes.size() - 1 && index >= cumModelAccelListSizes.get(i + 1))
                    i += 1;

                double tmp[] = modelAccelList.get(Math.min(modelAccelList.size() - 1, i)).getX();

                return tmp[Math.min(index - cumModelAccelListSizes.get(i), tmp.length - 1)];
            }
        }
    }


    /**
     * Applies no caps, so index must lie in 0 to numSamples − 1. At 70 with totals [0, 50, 70],
     * the loop reads a total past the end of the list and throws.
     */
    public double getY(int index) {
        synchronized (this) {
            int i = 0;

            if (numSamples == 0) {
                System.out.println("modelAccelList is empty");
                return 0;
            } else {
                while (index >= cumModelAccelListSizes.get(i + 1))
                    i += 1;
                return modelAccelList.get(i).getY()[index - cumModelAccelListSizes.get(i)];
            }
        }
    }


    /**
     * Uses the same uncapped lookup as getY, with the same index range.
     */
    public double getZ(int index) {
        synchronized (this) {
            int i = 0;

            if (numSamples == 0) {
                System.out.println("modelAccelList is empty");
                return 0;
            } else {
                while (index >= cumModelAccelListSizes.get(i + 1))
                    i += 1;
                return modelAccelList.get(i).getZ()[index - cumModelAccelListSizes.get(i)];
            }
        }
    }


    /**
     * Finds the chunk once and reads all three axes at the same offset; an empty list gives {0, 0,
     * 0}.
     */
    public double[] getXYZ(int index) {
        synchronized (this) {

            int i = 0;

            if (numSamples == 0) {
                System.out.println("modelAccelList is empty");
                return new double[] {0,0,0};
            } else {
                while (index >= cumModelAccelListSizes.get(i + 1))
                    i += 1;
                return new double[] {modelAccelList.get(i).getX()[index - cumModelAccelListSizes.get(i)],
                        modelAccelList.get(i).getY()[index - cumModelAccelListSizes.get(i)],
                        modelAccelList.get(i).getZ()[index - cumModelAccelListSizes.get(i)]};
            }
        }
    }


    public int getNumChunks() {
        synchronized (this) {
            return modelAccelList.size();
        }
    }


    public int getNumSamples() {
        synchronized (this) {
            return numSamples;
        }
    }


    public boolean isLOCK() {
        return LOCK;
    }

    /**
     * Written without the lock; within this class its only effect is the warning printed in add.
     */
    public void setLOCK(boolean LOCK) {
        this.LOCK = LOCK;
    }


    public String getJsonString() {
        synchronized (this) {
            // Gson reads fields by reflection, so the output includes LOCK, the chunks, the
            // totals, numSamples and index; holding the lock keeps them consistent while the
            // object is serialized.
            Gson gson = new Gson();
            String ans = gson.toJson(this);

            return ans;
        }
    }



    /**
     * Compares index, numSamples, the totals and the chunks, the last through ModelAccel.equals,
     * and ignores LOCK; it runs without the lock.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else {
            if (!(o instanceof ModelAccelList)) {
                return false;
            } else {
                thisModelAccelList: {
                    ModelAccelList thisModelAccelList = (ModelAccelList) o;

                    if (this.index != thisModelAccelList.index)
                        return false;
                    if (this.numSamples != thisModelAccelList.numSamples)
                        return false;
                    if (this.cumModelAccelListSizes != null ? !this.cumModelAccelListSizes.equals(thisModelAccelList.cumModelAccelListSizes) : thisModelAccelList.cumModelAccelListSizes != null)
                        return false;
                    if (this.modelAccelList != null ? !this.modelAccelList.equals(thisModelAccelList.modelAccelList) : thisModelAccelList.modelAccelList != null)
                        return false;
                    else
                        return true;
                }
            }
        }
    }

    @Override
    public int hashCode() {

        // Hashes the same four fields that equals compares, so equal objects get equal hashes.
        int result = 0;
        result = result * 31 + (modelAccelList != null ? modelAccelList.hashCode() : 0);
        result = result * 31 + (cumModelAccelListSizes != null ? cumModelAccelListSizes.hashCode(): 0);
        result = result * 31 + numSamples;
        result = result * 31 + index;
        return result;

    }


}
