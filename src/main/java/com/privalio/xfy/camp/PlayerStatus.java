/*
 * Possible states of a camera preview player, listed from IDLE to FINISH.
 */
package com.privalio.xfy.camp;

/**
 * 播放状态定义
 *
 */
public enum PlayerStatus {
    IDLE,
    LOADING,
    SUCCESS,
    STOPPING,
    FAILED,
    EXCEPTION,
    FINISH
}
