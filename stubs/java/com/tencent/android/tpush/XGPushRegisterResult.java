// Stand-in for the Tencent XG push SDK: a callback parameter type (no members are used).
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
