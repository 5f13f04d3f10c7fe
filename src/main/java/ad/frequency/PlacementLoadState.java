/*
 * Tracks the last four load outcomes in a circular window and keeps a score that moves in steps of
 * 25 between 0 and 100. Each record call writes slot (count − 1) % 4 and changes the score only
 * when the outcome in that slot flips. Starting from all-failure slots and a score of 0, the score
 * therefore equals 25 times the number of successes in the window.
 */
package ad.frequency;

import java.util.ArrayList;
import java.util.Arrays;

public class PlacementLoadState {
    public int score;
    // 每次请求，index递增（按4取模循环）
    public int index;
    // 总共有多少次请求
    public int count;
    /**
     * Changed only through setFlagged and by recordSuccess clearing it; recordFailure leaves it as
     * is.
     */
    public boolean flagged = false;
    public ArrayList<Integer> history = new ArrayList<>(Arrays.asList(0, 0, 0, 0)); // [0,0,0,0]

    public long timestamp;

    /**
     * message and code are ignored; only the timestamp is kept.
     */
    public void setTimestamp(String message, int code, long timestamp)
    {
        this.timestamp = timestamp;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public int getCount()
    {
        return count;
    }

    public boolean isFlagged() {
        return flagged;
    }

    /**
     * Requires at least four records; true when the score is 25 or less, meaning at most one
     * success among the last four.
     */
    public boolean isGood() {
        if (count >= 4 && score <= 25) {
            return true;
        }
        return false;
    }

    /**
     * True at a score of 75 or more, meaning at least three successes among the last four.
     */
    public boolean isBad() {
        if (count >= 4 && score >= 75) {
            return true;
        }
        return false;
    }

    public void recordFailure() {
        count++;
        // Example: the fifth record gives index 0 and overwrites the oldest slot.
        index = (count - 1) % 4;

        int item = history.get(index);
        if (item == 1) {
            score = score - 25;
            if (score < 0) {
                score = 0;
            }
        }
        history.set(index, 0);
    }

    public void recordSuccess() {
        count++;
        index = (count - 1) % 4;

        int item = history.get(index);

        // 之前是失败状态
        if (item == 0) {
            score = score + 25;
            if (score > 100) {
                score = 100;
            }
        }

        // 分数达到50时清除标记
        if (score >= 50) {
            flagged = false;
        }

        history.set(index, 1);
    }

    public int getScore() {
        return score;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }
}
