// Stand-in for a WoReader SDK response: a result code and its message.
package com.zte.woreader.third.response;

public class FeeOrderSMSResponse {
}
