/*
 * Groups items of any type under a name, with the item list built only as items are added.
 */
package com.cylerix.android.safebox.data.model;

import java.util.ArrayList;

public class Folder<T> {

    private String name;// 文件夹名称
    private ArrayList<T> datas;// 文件集合

    public Folder(String name) {
        this.name = name;
    }

    public ArrayList<T> getDatas() {
        return datas;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Folder{" +
                "name='" + name + '\'' +
                ", datas=" + datas +
                '}';
    }

    public void addItem(T item) {
        if (item == null) {
            return;
        }
        // Until the first non-null item arrives, datas stays null, so getDatas returns null rather
        // than an empty list for an empty folder.
        if (datas == null) {
            datas = new ArrayList<>();
        }
        datas.add(item);
    }
}
