package com.first.time.plugin;

public interface Constants {
    int TIME_FLAG = 8816262;
    int JS_FLAG = 6710886;
}
