/*
 * Response payload of a registration call, holding a registration id and key.
 */
package com.htc.cs.pns;

public class PnsJsonClasses$WRegisterResponse
{
    public String reg_id;
    public String reg_key;
}
