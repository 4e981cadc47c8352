package com.talvetro.gamecenter;

/**
 * 挑战者。比赛开始时随DGCDelegate.onChallengeStart交给游戏。
 */
public class Contender {
}
