package com.oblerio.yixin.core.message;

/**
 * 消息监听事件接口，实现此接口的类收到相应消息会自动将消息传递进来
 */
public interface IMsgListener {

    /**
     * 消息处理函数，当回调此函数时，参数就是所对应的消息类型指定的消息体
     * @param oMsg
     */
    public void handleMsg(Msg oMsg);
}
