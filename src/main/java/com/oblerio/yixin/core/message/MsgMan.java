/*
 * Routes string-keyed events from any thread to listeners on the Android main thread. Callers
 * register IMsgListener instances against a message ID. publish wraps the ID and payload in a Msg
 * and posts it to a Handler bound to the main Looper, which later looks up the listeners for that
 * ID and calls handleMsg on each. The ID-to-listener map is the shared state and is guarded by
 * lock, while delivery runs outside the lock on a copied list. Listeners are resolved at delivery
 * time, not at publish time, so registrations made between the two still take effect.
 */
package com.oblerio.yixin.core.message;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息管理器，用以发送，注册和接收消息，单例实现
 */
public class MsgMan {
    /** 自身的唯一实例*/
    private static MsgMan _instance = null;
    /** synchronized锁*/
    private final Object lock = new Object();

    /** 消息传递句柄*/
    private Handler mHandler;
    /** 消息携带类型——携带自定义的消息类*/
    private final int MSG_ID_TRANSMIT = 0;

    /** 消息列表容器，其中包含消息ID所对应的键值对列表*/
    private Map<String, List<IMsgListener>> mMsgsMap = new HashMap<String, List<IMsgListener>>();
    /**
     * 静态函数，获取消息管理类唯一实例
     * @return 返回消息管理类唯一实例
     */
    public static synchronized MsgMan getInstance() {
        // Lazy creation; because getInstance is static synchronized, concurrent first calls cannot
        // create two instances.
        if (_instance == null) {
            _instance =  new MsgMan();
        }

        return _instance;
    }

    /**
     * 默认构造函数
     */
    private MsgMan() {
        // The Handler is bound to the main looper, so every handleMessage call, and with it every
        // listener's handleMsg, runs on the main thread whichever thread published.
        mHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    case MSG_ID_TRANSMIT: {
                        // Only this class posts to this private Handler, and it always puts a Msg
                        // in obj for MSG_ID_TRANSMIT, so the cast holds.
                        Msg oMsg = Msg.class.cast(msg.obj);
                        String msgID = oMsg.getId();
                        List<IMsgListener> msgListenerList;
                        // 取监听列表的快照：监听器可能已全部注销，或在回调中注销自身
                        synchronized (lock) {
                            List<IMsgListener> registered = mMsgsMap.get(msgID);
                            if (registered == null) {
                                // This break leaves the switch: all listeners for the ID were
                                // removed, or reset ran, between publish and delivery, so the
                                // message is dropped silently.
                                break;
                            }
                            msgListenerList = new ArrayList<IMsgListener>(registered);
                        }
                        // Callbacks run on the copy and outside the lock, so handleMsg may
                        // register or unregister listeners without a
                        // ConcurrentModificationException, and other threads are not blocked while
                        // callbacks run.
                        for(IMsgListener msgListener : msgListenerList){
                            msgListener.handleMsg(oMsg);
                        }
                    } break;

                    default:

                        break;
                }
            }
        };
    }

    /**
     * 重置消息容器。保证潜在的监听事件的知晓
     */
    public void reset() {
        synchronized(lock) {
            // Drops every registration; messages already queued are then discarded at delivery
            // because the ID lookup returns null.
            mMsgsMap.clear();
        }
    }

    /**
     * 注册消息事件的监听，当消息来临时，将调用所注册的监听函数
     * @param msgID 监听的消息类型
     * @param msgListener 监听的消息接收
     * @return 如果返回true，则代表注册成功
     */
    public boolean registerListener(String msgID, IMsgListener msgListener) {
        // A null or empty ID or a null listener is rejected with false and nothing is stored.
        if((null==msgID)||(msgID.length()<=0)||(null==msgListener))
        {
            return false;
        }else{
            synchronized(lock) {
                List<IMsgListener> msgList;
                if (mMsgsMap.containsKey(msgID)) {
                    msgList = mMsgsMap.get(msgID);
                }else {
                    msgList = new ArrayList<IMsgListener>();
                }
                // Duplicates are not checked. Registering one listener twice for an ID makes it
                // receive each message twice, and one unRegisterListener call removes only one of
                // the two entries.
                msgList.add(msgListener);
                // The put is needed for a newly created list; for an existing list it stores the
                // same reference again.
                mMsgsMap.put(msgID, msgList);
                return true;
            }
        }
    }

    /**
     * 发布消息事件
     * @param msgID 发布的消息号ID
     * @param param 发布的消息类型下的唯一消息实例
     * @return 返回是否发布成功
     */
    public boolean publish(String msgID, Object param){
        if((null==msgID)||(msgID.length()<=0)){
            return false;
        } else {
            synchronized (lock) {
                // With no listener for msgID, nothing is queued and false is returned. The message
                // is not kept for listeners that register later.
                if(mMsgsMap.containsKey(msgID)){
                    Message message = new Message();
                    Msg msg = new Msg(msgID, param);
                    message.what = MSG_ID_TRANSMIT;
                    message.obj = msg;
                    mHandler.sendMessage(message);
                    return true;
                }else{
                    return false;
                }
            }
        }
    }
    /**
     * Same as publish, but delivery is posted delay milliseconds later through sendMessageDelayed.
     * Listeners are looked up when it fires, so ones removed in the meantime are skipped.
     */
    public boolean publish(String msgID, Object param,long delay){
        if((null==msgID)||(msgID.length()<=0)){
            return false;
        } else {
            synchronized (lock) {
                if(mMsgsMap.containsKey(msgID)){
                    Message message = new Message();
                    Msg msg = new Msg(msgID, param);
                    message.what = MSG_ID_TRANSMIT;
                    message.obj = msg;
                    mHandler.sendMessageDelayed(message,delay);
                    return true;
                }else{
                    return false;
                }
            }
        }
    }
    /**
     * 注销测消息事件的监听，注册一个后一定要注销
     * @param msgID 注销的消息号ID
     * @param msgListener 与注册时一致的监听器实例
     * @return 返回是否注销成功
     */
    public boolean unRegisterListener(String msgID, IMsgListener msgListener){
        if((null==msgID)||(msgID.length()<=0)){
            return false;
        } else {
            synchronized(lock){
                if(mMsgsMap.containsKey(msgID)){
                    // remove matches by equals; a listener that was never registered leaves the
                    // list unchanged, and the method still returns true.
                    mMsgsMap.get(msgID).remove(msgListener);
                    if (mMsgsMap.get(msgID).size() == 0){
                        // Removing an emptied list keeps containsKey meaning "has at least one
                        // listener", which publish relies on.
                        mMsgsMap.remove(msgID);
                    }
                }else{
                    return false;
                }
            }
        }

        return true;
    }
}
