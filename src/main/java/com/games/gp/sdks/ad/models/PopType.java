package com.games.gp.sdks.ad.models;

/**
 * How a pool picks its next item: "pop_type" 0 is 概率 (weighted random by rate), anything else is
 * 顺序 (smallest priority first).
 */
public enum PopType {
    概率,
    顺序
}
