/*
 * Plain mutable holder pairing a String label with an int rank; it has no behaviour.
 */
package app.base;

public class RankLabelPair {
    public String label;
    public int rank;
}
