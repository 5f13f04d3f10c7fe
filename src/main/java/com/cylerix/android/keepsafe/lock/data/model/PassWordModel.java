/*
 * Holds two lists of integers, a number password and a gesture password, and is Serializable so
 * the pair can be saved or passed as one object.
 */
package com.cylerix.android.keepsafe.lock.data.model;

import java.io.Serializable;
import java.util.List;

public class PassWordModel implements Serializable{
   List<Integer> numberPassWord;
   List<Integer> gesturePassWord;

    public List<Integer> getNumberPassWord(){
        return numberPassWord;
    }

    public List<Integer> getGesturePassWord() {
        return gesturePassWord;
    }

    /**
     * Stores the given list itself, not a copy.
     */
    public void setNumberPassWord(List<Integer> numberPassWord) {
        this.numberPassWord = numberPassWord;
    }

    public void setGesturePassWord(List<Integer> gesturePassWord) {
        this.gesturePassWord = gesturePassWord;
    }

}
