// Stand-in for the dispatch system's SFTP server (not rebuilt here), from which the app fetches the CA
// certificate of the MQTT broker's TLS port and to which it uploads the trips' recordings: a served
// Apache MINA sshd SFTP server in this process on 127.0.0.1:2222, with the user, password and file the
// MQTT info answer of stubs/backend/data names, and the recordings' user, password and upload folder its
// login answer names. The file served is the backend's test certificate (target/backend/backend.cer),
// which signs the broker's TLS.
package backend;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

public final class SftpServer {

    public static final int PORT = 2222;
    public static final String USER = "mqttca";
    public static final String PASSWORD = "ca-D0001";
    public static final String CA_FILE = "mqtt_ca.cer";
    public static final String RECORDINGS_USER = "recaud";
    public static final String RECORDINGS_PASSWORD = "rec-D0001";
    public static final String UPLOAD_DIR = "upload";

    /**
     * Robolectric loads this class once per sandbox, so the running server is kept under this system
     * property: a second copy of the class finds it there and does not try to take the port again.
     */
    private static final String SHARED = "backend.sftp-server";

    /** The served folder. */
    private final Path root;

    private SftpServer(Path root) {
        this.root = root;
    }

    /** Starts the server once per JVM. */
    public static SftpServer start() throws Exception {
        synchronized (System.getProperties()) {
            if (System.getProperties().get(SHARED) == null) {
                Path root = Files.createTempDirectory("backend-sftp");
                System.getProperties().put(SHARED, new Object[] {listen(root), root});
            }
            return new SftpServer((Path) ((Object[]) System.getProperties().get(SHARED))[1]);
        }
    }

    /** The upload folder, where the recordings arrive under <date>/<mid>/. */
    public Path uploads() {
        return root.resolve(UPLOAD_DIR);
    }

    private static SshServer listen(Path root) throws Exception {
        SshServer server = SshServer.setUpDefaultServer();
        Files.copy(new File("target/backend/backend.cer").toPath(), root.resolve(CA_FILE), StandardCopyOption.REPLACE_EXISTING);
        Files.createDirectories(root.resolve(UPLOAD_DIR));
        server.setHost("127.0.0.1");
        server.setPort(PORT);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(root.resolveSibling(root.getFileName() + ".hostkey")));
        server.setPasswordAuthenticator((username, password, session) -> USER.equals(username) && PASSWORD.equals(password)
                || RECORDINGS_USER.equals(username) && RECORDINGS_PASSWORD.equals(password));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        server.setFileSystemFactory(new VirtualFileSystemFactory(root));
        server.start();
        return server;
    }
}
