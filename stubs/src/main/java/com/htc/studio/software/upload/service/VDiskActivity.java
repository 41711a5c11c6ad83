// Stand-in for the VDisk (Sina cloud disk) OAuth sign-in screen behind the VDISK_TOKEN action:
// VDisk sign-in cannot be had here, so it answers the caller's "token-messenger" with
// TOKEN_UPDATE_FAILED and closes, which VDiskTokenProvider reports as a failed token.
package com.htc.studio.software.upload.service;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.htc.studio.software.upload.LogUtil;
import com.htc.studio.software.upload.Protocol;

public class VDiskActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Messenger messenger = getIntent().getParcelableExtra(Protocol.TOKEN_MESSENGER);
        if (messenger != null) {
            try {
                messenger.send(Message.obtain(null, Protocol.TOKEN_UPDATE_FAILED));
            } catch (RemoteException e) {
                LogUtil.warning("token messenger is gone");
            }
        }
        finish();
    }
}
