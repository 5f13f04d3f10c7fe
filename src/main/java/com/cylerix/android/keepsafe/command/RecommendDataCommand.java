/*
 * Holds no fields, so only the type of an instance is observable.
 */
package com.cylerix.android.keepsafe.command;

public class RecommendDataCommand {

    public RecommendDataCommand(int type, long articleId, int clickType) {
    }
}
