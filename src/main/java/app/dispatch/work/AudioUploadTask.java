package app.dispatch.work;

import app.audio.AudioUploadStatusTask;
import app.common.PrefStore;
import config.AppState;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import crashlog.Logger;
import protocol.CommandFactory;
import task.BaseTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;

public class AudioUploadTask extends BaseTask {
    static final String AUDIO_DIR = "audio" + File.separator;
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    Date startDate, endDate;
    String workId, startTimeText, endTimeText;

    public AudioUploadTask(LorriLinManager taskManager, JSONObject data) {
        super(taskManager, data);
        try {
            workId = this.data.getString("work_id");
            reportStatus(workId, "Cmd executing...");

            startTimeText = this.data.getString("sdt");
            endTimeText = this.data.getString("edt");

            try {
                startDate = dateTimeFormat.parse(startTimeText);
                endDate = dateTimeFormat.parse(endTimeText);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            reportStatus(workId, "Cmd Finish.");
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private JSONObject buildUploadResult(String status) {
        JSONObject data = new JSONObject();
        try {
            data.put("mid", AppState.ipAddress);
            data.put("uuid", PrefStore.getString2(taskManager, PrefStore.dphPrefs, "UUID", ""));
            data.put("workid", workId);
            data.put("status", status);
            data.put("host", AppState.bookingId);
            data.put("pwd_path", AppState.nickname);
            data.put("cmd2", "");
            data.put("phone", AppState.jsonPayload);
            data.put("msg", "");
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.log("Cmd: Build Upload Audio Result Cmd Failed.");
            Logger.log("WorkId: " + workId);
            Logger.log("UUID: " + PrefStore.getString2(taskManager, PrefStore.dphPrefs, "UUID", ""));
            Logger.logException(e);
        }
        return data;
    }

    private String extractTimestamp(String fileName) {
        return fileName.split("_")[1].split("\\.")[0];
    }

    private void reportStatus(String workId, String state) {
        JSONObject status = new JSONObject();
        try {
            status.put("workId", workId);
            status.put("state", state);
        } catch (Exception e) {
        }
        EventBus.getDefault().post(CommandFactory.buildDebugCommandWithJson("dbg", "ggs", "dbg_audio_upload", status, false, false));
    }

    private void reportFileStatus(String workId, String fileName, String state) {
        JSONObject status = new JSONObject();
        try {
            status.put("workId", workId);
            status.put("fileName", fileName);
            status.put("state", state);
        } catch (Exception e) {
        }
        EventBus.getDefault().post(CommandFactory.buildDebugCommandWithJson("dbg", "ggs", "dbg_audio_upload", status, false, false));
    }

    private boolean uploadFile(ChannelSftp sftp, String file) {
        reportFileStatus(workId, file, "Upload Start.");
        String date = extractTimestamp(file).substring(0, 8);
        try {
            boolean hasNickDir = false;
            sftp.cd(AppState.nickname);
            Vector uploadFolderVector = sftp.ls(AppState.nickname);
            for (int i = 0; i < uploadFolderVector.size(); i++) {
                ChannelSftp.LsEntry entry = (ChannelSftp.LsEntry) uploadFolderVector.get(i);
                String fileName = entry.getFilename();
                if (fileName.equals(date)) {
                    hasNickDir = true;
                    break;
                }
            }
            if (!hasNickDir) {
                sftp.mkdir(date);
            }
            sftp.cd(date);

            boolean hasIpDir = false;
            Vector dateFolderVector = sftp.ls("/upload/" + date);
            for (int i = 0; i < dateFolderVector.size(); i++) {
                ChannelSftp.LsEntry entry = (ChannelSftp.LsEntry) dateFolderVector.get(i);
                String fileName = entry.getFilename();
                if (fileName.equals(AppState.ipAddress)) {
                    hasIpDir = true;
                    break;
                }
            }
            if (!hasIpDir) {
                sftp.mkdir(AppState.ipAddress);
            }
            sftp.cd(AppState.ipAddress);

            File audioFile = new File(taskManager.getFilesDir() + File.separator + AUDIO_DIR + file);

            sftp.put(new FileInputStream(audioFile), sftp.pwd() + File.separator + file + ".tmp");
            sftp.rename(sftp.pwd() + File.separator + file + ".tmp", sftp.pwd() + File.separator + file);
            sftp.cd("/");

            reportFileStatus(workId, file, "Upload Finish.");
            return true;
        } catch (SftpException | FileNotFoundException e) {
            reportFileStatus(workId, file, "Upload Failed.");
            Logger.logException(e);
            e.printStackTrace();
        }
        return false;
    }

    private void uploadFiles(ArrayList<String> fileList) {
        if (fileList.size() == 0) {
            JSONObject uploadResult = buildUploadResult("NOT_FOUND");
            AudioUploadStatusTask uploadStatusTask = new AudioUploadStatusTask(uploadResult);
            uploadStatusTask.execute(new String[0]);
            reportStatus(workId, "File Not Found.");
            return;
        }

        JSch jsch = new JSch();
        try {
            Session session = jsch.getSession(AppState.keyCode, AppState.jobNo, AppState.meterReading);
            session.setConfig("StrictHostKeyChecking", "no");
            session.setPassword(AppState.licenseNo);
            session.connect();

            Channel channel = session.openChannel("sftp");
            channel.connect();

            ChannelSftp sftp = (ChannelSftp) channel;

            boolean uploadFail = false;
            for (int i = 0; i < fileList.size(); i++) {
                String file = fileList.get(i);
                uploadFail = uploadFail | !uploadFile(sftp, file);
            }
            JSONObject uploadResult;
            if (!uploadFail) {
                uploadResult = buildUploadResult("OK");
            } else {
                uploadResult = buildUploadResult("ERROR");
            }
            AudioUploadStatusTask uploadStatusTask = new AudioUploadStatusTask(uploadResult);
            uploadStatusTask.execute(new String[0]);
        } catch (JSchException e) {
            e.printStackTrace();
        }
    }

    public void uploadPendingAudio() {
        String audioFilePath = taskManager.getFilesDir() + File.separator + AUDIO_DIR;
        File f = new File(audioFilePath);
        String[] files = f.list();
        String fileTime;
        ArrayList<String> fileList = new ArrayList<>();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                fileTime = extractTimestamp(files[i]);
                try {
                    Date date = fileNameFormat.parse(fileTime);
                    if (date.after(startDate) && date.before(endDate)) {
                        fileList.add(files[i]);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        uploadFiles(fileList);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
