/*
 * Ranks infrared remote models against a captured code. recommendKeyIds turns the comma-separated
 * hex code into a bit string and scores each stored format of the device by length and matching
 * bits. It adds each format's score to the rank of every model whose code is in the requested
 * list, sorts by total and returns the top five model ids. Both tables are read again through
 * IirDao on each call.
 */
package com.syrora.smallhost.tool;

import com.syrora.smallhost.activity.dev.control.IirControlActiviy;
import com.syrora.smallhost.database.IirDao;
import com.syrora.smallhost.entity.IirFormatEntity;
import com.syrora.smallhost.entity.IirModleEntity;

import java.util.ArrayList;

public class IirKeyMatcher {

    private IirDao database;

    public IirKeyMatcher() {
        // The DAO is built on the static IirControlActiviy.nativeSqliteNa as it stands when the
        // matcher is created.
        database = new IirDao(IirControlActiviy.nativeSqliteNa);
    }

    /**
     * Each hex digit becomes four bits, left-padded with zeros; e.g. "A3" gives "10100011". Null
     * or odd-length input yields null.
     */
    private String hexToBinary(String hex) {
        if (hex != null && hex.length() % 2 == 0) {
            String fullbinary = "";
            for (int i = 0; i < hex.length(); i++) {
                String binaryString = Integer.toBinaryString(Integer.parseInt(hex.substring(i, i + 1), 16));
                binaryString = "0000" + binaryString;
                fullbinary += binaryString.substring(binaryString.length() - 4);
            }
            return fullbinary;
        }
        return null;
    }

    /**
     * Returns a 10000x3 table of {id, rank, format id} for the device's models whose m_code is in
     * mcodes. Rows sit at the model's position in the query result, and unmatched rows stay all
     * zero. Any exception, such as a non-numeric rank, gives null.
     */
    private int[][] findModelRows(String[] mcodes, int deviceId) {
        try {
            int[][] alist = new int[10000][3];

            ArrayList<IirModleEntity> models;
            models = database.queryModels("model", null);
            for (String mcode : mcodes) {
                for (int i = 0; i < models.size(); i++) {
                    if (models.get(i).getDevice_id() == deviceId) {
                        if (mcode.equals(models.get(i).getM_code())) {
                            int id = models.get(i).getId();
                            int mfid = Integer.parseInt(models.get(i).getM_format_id());
                            int mrank = Integer.parseInt(models.get(i).getM_rank());
                            alist[i][0] = id;
                            alist[i][1] = mrank;
                            alist[i][2] = mfid;
                        }
                    }
                }

            }
            return alist;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a 10000x2 table indexed by fid that holds each format's match bit string and a
     * starting score of "0". fid must be below 10000, or the access throws and null is returned.
     */
    private String[][] loadFormatMatches(int deviceId) {
        try {

            String[][] allmach = new String[10000][2];

            ArrayList<IirFormatEntity> formats;
            formats = database.queryFormats("formats", null);

            for (int i = 0; i < formats.size(); i++) {
                int fid = formats.get(i).getFid();
                if (formats.get(i).getDevice_id() == deviceId) {
                    String matchs = formats.get(i).getMatchs();
                    allmach[fid][0] = matchs;
                    allmach[fid][1] = "0";
                }
            }
            return allmach;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public int[] recommendKeyIds(String[] rmcodes, int deviceId, String binarys) {

        try {
            // Commas are stripped before conversion, so "A3,0F" is read as "A30F".
            binarys = binarys.replace(",", "");
            binarys = hexToBinary(binarys);// 十六进制转为二进制
            String allmatchs[][] = loadFormatMatches(deviceId);// 加载所有匹配数据，以实现批量比对
            int alist[][] = findModelRows(rmcodes, deviceId);// 先在数据库中进行初步匹配
            // 匹配编码匹配格式
            int alengths = allmatchs.length;
            for (int i = 0; i < alengths; i++) {
                // Only filled fid slots are scored; the others stay null.
                if (allmatchs[i][0] != null && !allmatchs[i][0].equals("")) {
                    String matchs = allmatchs[i][0];
                    int smatch = matchs.length();
                    int sbinary = binarys.length();
                    int sort = 0;
                    // 判断长度
                    if (smatch == sbinary) {
                        sort += 5000; // 匹配长度符合
                    }
                    // 匹配长度不符时，取短的内容
                    if (smatch > sbinary) {
                        // A longer pattern is compared only up to the code's length, so substring
                        // never runs past the code.
                        smatch = sbinary;
                    }

                    for (int i2 = 0; i2 < smatch; i2++) {
                        if (matchs.substring(i2, i2 + 1).equals(binarys
                                .substring(i2, i2 + 1))) {
                            sort += 100;
                        }
                    }
                    // 添加到比对排序结果
                    allmatchs[i][1] = sort + "";
                }
            }
            // 对前面匹配的记录进行结果分析
            int imforms = 0;
            int alengts = alist.length;
            // Each row's rank is raised by its format's score, looked up by format id. All-zero
            // rows take the score of fid 0 when that slot is filled.
            for (int i = 0; i < alengts - 1; i++) {
                imforms = alist[i][2]; // 格式号
                // 关联两个数组得分
                if (allmatchs[imforms][1] != null
                        && !allmatchs[imforms][1].equals("")) {
                    alist[i][1] = alist[i][1]
                            + Integer.parseInt(allmatchs[imforms][1]);
                }
            }

            int idrey = 0;
            int irank = 0;
            // 对结果进行排序
            for (int i = 0; i < alengts - 1; i++) {
                for (int i2 = i + 1; i2 < alengts; i2++) {

                    if (alist[i][1] < alist[i2][1]) {
                        idrey = alist[i][0];
                        irank = alist[i][1];

                        alist[i][0] = alist[i2][0];
                        alist[i][1] = alist[i2][1];

                        alist[i2][0] = idrey;
                        alist[i2][1] = irank;

                    }
                }
            }
            // The first five ids after sorting are returned, so rows with no model contribute id
            // 0.
            int value_array[] = new int[5];
            for (int i = 0; i < value_array.length; i++) {
                value_array[i] = alist[i][0];

            }

            return value_array;

        } catch (Exception e) {
            // Failures such as a null bit string from hexToBinary or a null table from a loader
            // end here, and the method returns null.
            e.printStackTrace();
        }
        return null;
    }

}
