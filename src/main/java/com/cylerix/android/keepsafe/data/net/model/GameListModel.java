package com.cylerix.android.keepsafe.data.net.model;

import com.pelrivik.android.base.net.model.ResponseModel;

import java.util.List;

/**
 * Package names of known games.
 */
public class GameListModel extends ResponseModel<List<String>> {
}
