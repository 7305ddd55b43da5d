/*
 * Callback interface with one no-argument method, onLoadMore.
 */
package com.dordetor.saathi.adapter;

public interface OnLoadMoreListener {
    void onLoadMore();
}
