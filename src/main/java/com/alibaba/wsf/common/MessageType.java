package com.alibaba.wsf.common;

/**
 * Frame types; the number is the low four bits of the version/type byte, so it must be 0 to 15.
 */
public enum MessageType {

    Request(1),
    Response(2),
    HeartbeatRequest(3),
    HeartbeatResponse(4),
    ActiveRequest(5),
    ActiveRespone(6),
    ChallengeCodeRequest(7),
    ChallengeCodeResponse(8),
    DisConnectCommand(9);

    private final int num;

    MessageType(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
