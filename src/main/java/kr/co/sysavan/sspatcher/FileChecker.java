package kr.co.sysavan.sspatcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 리스트 문서의 파일들과, 그 중 받아야 하는 파일들 ({url, checksum, localpath})
 */
public class FileChecker {
    final ArrayList<String[]> files = new ArrayList<String[]>();
    final ArrayList<String[]> changed = new ArrayList<String[]>();

    FileChecker(String text) throws JSONException {
        JSONArray array = new JSONArray(text);

        for (int i = 0; i < array.length(); i++) {
            JSONObject file = array.getJSONObject(i);

            files.add(new String[] { file.getString("url"), file.getString("checksum"), file.getString("localpath") });
        }
    }

    // 로컬 파일이 없거나 MD5 가 다른 파일을 찾는다
    void diff() {
        changed.clear();

        for (String[] file : files) {
            if (!file[1].equals(FileUtil.md5(FileUtil.readBytes(FileUtil.getFile(file[2]))))) {
                changed.add(file);
            }
        }
    }
}
