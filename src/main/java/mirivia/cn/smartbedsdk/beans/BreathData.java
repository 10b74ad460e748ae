/*
 * Holds breathing samples as int arrays for the left and right sides, plus an optional third
 * array. The constructors and setters store the given array references as they are, so later
 * changes to a caller's array show through the getters.
 */
package mirivia.cn.smartbedsdk.beans;

import androidx.annotation.Keep;

@Keep
public class BreathData {
    @Keep
    public int[] left,right,data;

    /**
     * With this two-argument form, data stays null until setData is called.
     */
    @Keep
    public BreathData(int[] left, int[] right){
        this.left = left;
        this.right = right;
    }

    public BreathData(int[] left, int[] right, int[] data) {
        this.left = left;
        this.right = right;
        this.data = data;
    }

    @Keep
    public int[] getLeft() {
        return left;
    }
    @Keep
    public void setLeft(int[] left) {
        this.left = left;
    }

    @Keep
    public int[] getRight() {
        return right;
    }
    @Keep
    public void setRight(int[] right) {
        this.right = right;
    }

    public int[] getData() {
        return data;
    }

    public void setData(int[] data) {
        this.data = data;
    }
}
