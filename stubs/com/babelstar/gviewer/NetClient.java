// Stand-in for the babelstar gviewer SDK's NetClient: SetDirSvr records the directory server the
// video client is to use.
package com.babelstar.gviewer;

public class NetClient {

    static String dirSvr;
    static String dirSvrLan;
    static int dirPort;
    static int dirFlag;

    public static synchronized void SetDirSvr(String svr, String lanSvr, int port, int flag) {
        dirSvr = svr;
        dirSvrLan = lanSvr;
        dirPort = port;
        dirFlag = flag;
    }
}
