package com.evsanor.pressreader.android.core;

import java.io.Serializable;

/**
 * A server's answer to an issue request, handed between screens.
 */
public class GetIssuesResponse implements Serializable {
}
