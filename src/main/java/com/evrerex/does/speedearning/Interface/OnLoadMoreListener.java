package com.evrerex.does.speedearning.Interface;

/**
 * Implemented by whoever supplies the next batch of items; takes no arguments.
 */
public interface OnLoadMoreListener {

    void onLoadMore();    //load data here
}
