/*
 * Registration request payload: all the update-registration fields plus device-identifying fields
 * such as a client UUID and serial numbers.
 */
package com.htc.cs.pns;

import java.util.UUID;

public class PnsJsonClasses$WRegister extends PnsJsonClasses$WUpdateRegister
{
    public UUID client_sn;
    public String android_id;
    public String manufacturer;
    public String model_id;
    public String device_sn;
    public String cid;
}
