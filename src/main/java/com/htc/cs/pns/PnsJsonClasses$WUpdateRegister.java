/*
 * Plain data holder for registration-update requests, with public snake_case fields. It groups the
 * push provider and the ids specific to each provider, the client and OS version strings, a push
 * context string and the registration key.
 */
package com.htc.cs.pns;

public class PnsJsonClasses$WUpdateRegister
{
    public String push_provider;
    public String gcm_sender_id;
    public String client_id;
    public int protocol_version;
    public String gcm_reg_id;

    public String jpush_app_key;
    public String baidu_app_key;

    public String client_version;
    public String os;
    public String android_version;
    public String sense_version;
    public String os_version;
    public String rom_version;

    public String baidu_channel_id;
    public String baidu_user_id;
    public String jpush_alias;

    public String push_context;

    public String reg_key;
}
