package com.test;

/**
 * A screen that shows a progress indicator while its content loads.
 */
public interface LoadingView {
    void hideLoading();
    void showLoading();
}
