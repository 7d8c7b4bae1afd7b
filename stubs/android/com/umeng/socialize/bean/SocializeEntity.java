// Stand-in for the old Umeng social SDK's SocializeEntity (a sign-in service): an empty entity
// handed to SocializeClientListener.onComplete.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
