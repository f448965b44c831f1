// Stand-in for a WoReader SDK response type that the app names but does not create.
package com.zte.woreader.third.response;

public class FeeisOrderedResponse {
}
