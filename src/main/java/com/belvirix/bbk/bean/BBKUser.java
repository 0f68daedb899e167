/*
 * Flat user record with no header. It mixes seven int fields (cid, build_id, peroperty, credits,
 * status, id, checkin) with strings, and the ints read 0 when unset.
 */
package com.belvirix.bbk.bean;

public class BBKUser {

    public String name;
    public int cid;
    public int build_id;
    public String house_number;
    public int peroperty;
    public String address;
    public String nickname;
    public String email;
    public String card_id;
    public int credits;
    public String info;
    public String tel;
    public String avatar;
    public int status;
    public int id;
    public String pwd;
    public String comm_name;
    public int checkin;
}
