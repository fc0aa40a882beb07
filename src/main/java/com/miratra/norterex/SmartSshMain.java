package com.miratra.norterex;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * The SSH command Git runs with the built-in client (bin/smartssh.sh): hands its arguments to the
 * running application, which connects (see SshBridge), then passes Git's input to it and its
 * frames of output, error output and exit code back. Only JDK classes are used.
 */
public final class SmartSshMain {

    private SmartSshMain() {
    }

    public static void main(final String[] args) throws IOException {
        final String sshId = System.getenv("norterex_intern_sshId");
        final String port = System.getenv("norterex_intern_sshPort");
        if (sshId == null || port == null) {
            System.err.println("smartssh: not started by the application's Git");
            System.exit(255);
        }
        final Socket socket = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(port));
        final DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        out.writeUTF(sshId);
        out.writeInt(args.length);
        for (String arg : args) {
            out.writeUTF(arg);
        }
        out.flush();
        final Thread input = new Thread(() -> {
            try {
                System.in.transferTo(out);
                out.flush();
                socket.shutdownOutput();
            } catch (IOException e) {
                // the application closed the connection
            }
        }, "smartssh-in");
        input.setDaemon(true);
        input.start();
        final DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        while (true) {
            final int type = in.read();
            if (type < 0) {
                System.exit(255);
            }
            final int length = in.readInt();
            if (type == 3) {
                System.out.flush();
                System.exit(length);
            }
            final byte[] data = new byte[length];
            in.readFully(data);
            final OutputStream target = type == 1 ? System.out : System.err;
            target.write(data);
            target.flush();
        }
    }
}
