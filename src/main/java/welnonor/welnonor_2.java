/*
 * Command-line tool that decodes Android APK files with apktool, walks the decoded folders and
 * collects the http/https URLs and dotted IPv4 addresses found in them, writing one text report
 * per APK. main parses the arguments into the static fields, then hands off to hookfiles for a
 * folder or hookfile for one file. Both call Test30 to decode, traverseFolder1 to scan and
 * hookresult to filter, in that order. The scanners append to the shared result buffer and the
 * temp set, and hookresult copies the filtered lines into result0, which is what gets written.
 * With -sni each hit is cut to scheme plus host (Test300), with -url it is kept whole (Test301),
 * and .so libraries are also passed to an external program at idaPath unless -noida is given.
 */
package welnonor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class welnonor_2 {

    /**
     * Report text for the current APK: versionName lines from Test31 followed by the hits
     * hookresult keeps. hookfiles replaces it before each APK.
     */
    public static StringBuilder result0 = new StringBuilder();
    /**
     * Raw hits, one per line, appended by Test300 and Test301 before any filtering; hookresult
     * splits it on newlines.
     */
    public static StringBuilder result = new StringBuilder();
    /**
     * Entries carry the same trailing newline as the appended line. traverseFolder1 clears the
     * set, so duplicates are removed within one APK only.
     */
    public static HashSet<String> temp = new HashSet<String>();//已记录的结果，用于去重
    /**
     * apktoolPath and idaPath are command prefixes handed to Runtime.exec by Test30 and Test32.
     * InputfilesPath is the -d folder and is joined to file names by plain concatenation, so it
     * needs a trailing separator.
     */
    public static String idaPath = "idafree-8.2/ida64", apktoolPath = "apktool", InputfilesPath;
    /**
     * InputfilePath is the APK for -f, or the saved download for -u; OutputfiletxtPath is the
     * report file in single-file mode.
     */
    public static String InputfilePath, OutputfiletxtPath;
    /**
     * OutputfilestxtPath is the report folder in -d mode, also joined by concatenation;
     * outputtempfilePath is the tempfiles folder where apktool writes one subfolder per APK.
     */
    public static String OutputfilestxtPath, outputtempfilePath;
    /**
     * Read by ReadPatterns: this list with num 0 for -e1 and -e2, the next with num 1 for -e2, and
     * appselected.conf with num 2 for -e3.
     */
    public static String PatternPath = "confs/patterns.conf";
    public static String PatternAPPsPath = "confs/apis.conf";
    public static String APPsNamePath = "confs/appselected.conf";
    /**
     * Lines kept by ReadSNI or ReadSNI1; when optimize is above zero, this replaces the unfiltered
     * hits in result0.
     */
    public static StringBuilder SpecialSNI;
    /**
     * Substrings that make StrFormat2 reject a line when it gets a null list. Stays null unless
     * -e1 or -e2 was parsed.
     */
    public static List<String> patterns;
    /**
     * Extra reject list used only at -e2; ReadPatterns skips entries of 35 characters or more.
     */
    public static List<String> patternAPP;
    /**
     * Keep list for -e3: ReadSNI1 keeps a line only if it contains one of these.
     */
    public static List<String> patternAPPUsed;
    /**
     * classnum 0 means -sni and 1 means -url; filenum 0 is folder mode and 1 single-file mode;
     * isida 1 skips .so files; optimize holds the -e level, 0 to 3.
     */
    public static short classnum, filenum, isida = 0, issave = 0, optimize = 0;
    /**
     * Set by -o; when false, main derives the output path itself.
     */
    public static boolean output = false;

    public static void main(String[] args) throws IOException {
        // Marks that args[3] is already used as the -u file name, so the flag loop skips it once.
        int fromurl = 0;
        if (args.length < 1) {
            System.out.println("please input -h for help");
            return;
        }
        System.out.println("                                                                    \n" +
                "                   ██████                          ░██                \n" +
                "  █████   ██████  ░██░░░██ ██  ██  █████   ██████  ░██ ██   ██  ██████\n" +
                " ██░░░██ ██░░░░██ ░██  ░██░░███░█ ██░░░██ ██░░░░██ ░██░██  ░██ ██░░░░ \n" +
                "░██  ░░  ██░  ░██ ░██████  ░██ ░ ░███████░██   ░██ ░██░██  ░██░░█████ \n" +
                "░██   ██ ██░░░░██ ░██░░░   ░██   ░██░░░░ ░██   ░██ ░██░██  ░██ ░░░░░██\n" +
                "░░█████ ░░████████░██     ░███   ░░██████░░██████  ███░░██████ ██████ \n" +
                " ░░░░░   ░░░░░░░░ ░░      ░░░     ░░░░░░  ░░░░░░  ░░░  ░░░░░░ ░░░░░░  \n" +
                "\n" +
                "\n");

        // -h as the first argument prints usage and returns before any input is read.
        if (Objects.equals(args[0], "-h")) {
            System.out.println("welnonor v1.0.0 apk逆向工具使用说明（针对网址信息静态分析）\n" +
                    "1.-url\t\t\t提取全部url信息 \n" +
                    "2.-sni\t\t\t提取全部sni信息 \n" +
                    "3.-f\t\t\t分析上传的文件  xxx.apk\n" +
                    "4.-d\t\t\t分析文件夹  \te.g. /home/xxx/test/\n" +
                    "5.-u\t\t\t下载并分析某一网站的apk文件\te.g. https://www.xx.com/test.apk\n" +
                    "6.-noida\t\t对android逆向后的.so文件不进行深度分析（消耗的时间可能会相对少一些，但是结果可能不全）\n" +
                    "7.-notsave\t\t删除apk逆向的中间文件（主要包括smali代码以及一些xml文件），否则默认会删除\n" +
                    "8.-o\t\t\t导出txt文件(夹)位置 \n" +
                    "9.-e1|-e2|-e3\t\t结果优化的三个级别，根据功能需要具体选择(若需原始数据不建议优化)\n" +
                    "10.-h\t\t\t帮助\n" +
                    "\n" +
                    "##以下为待开发功能：\n" +
                    "11.-phone\t\t\t获取app中全部的电话号码\n" +
                    "12.-email\t\t\t获取app中全部的email信箱网址\n" +
                    "13.-auth\t\t\t获取app所需的全部权限\n" +
                    "\n" +
                    "##出于安全考虑-notsave功能暂时停止启用，如需删除请手动删除临时文件夹tempfiles\n" +
                    "##优化的两个级别:\n" +
                    "\t-e1:删除一些常见的API网址或程序相关的域名，如：含github，java等字段的网址\n" +
                    "\t-e2:在-e1基础上删除一些提供第三方服务API的网址，如:qq，baidu，alipay等\n" +
                    "\t-e3:只保留自己所需要字段的结果信息，如：只保留含有bd、baidu等字段的url\n" +
                    "\t优化将导致部分可能相关的结果被删除，请确定后再执行\n" +
                    "\t具体需要删除的特征字段保存在目录下patterns.conf和APIs.conf中，可自行修改需要删除的字段\n" +
                    "\t具体需要保留的特征字段保存在目录下remain.conf中，通常不建议使用此选项\n" +
                    "\n" +
                    "使用方法：./welnonor -提取内容 -参数1 提取文件类型 (-o -输出文件文本路径) -其他运行参数\n" +
                    "使用示例一: ./welnonor  -url -d test/ -noida\n" +
                    "提取/home/xxx/test下的全部apk中的url信息，.so文件不进行进一步分析，导出结果为默认当前路径下的与原apk同名的txt\n" +
                    "使用示例二: ./welnonor  -sni -u https://www.xx.com/test.apk test.apk -o /home/xxx/test/outputs.txt\n" +
                    "服务器去指定网站下载对应的apk并提取sni，.so文件不进行进一步分析，导出位置为/home/xxx/test下的outputs.txt\n");
            return;
        } else if (Objects.equals(args[0], "-sni")) {
            // classnum later selects Test300 (host only) or Test301 (full URL) in traverseFolder1.
            classnum = 0;
        } else if (Objects.equals(args[0], "-url")) {
            classnum = 1;
        } else {
            System.out.println("Input wrong! Please input 'welnonor -h' to learn how to use it!");
            return;
        }

        // Only args[0] was length-checked above; this branch and the next read args[1] and args[2]
        // directly.
        if (Objects.equals(args[1], "-d")) {
            InputfilesPath = args[2];
            filenum = 0;
        } else if (Objects.equals(args[1], "-f")) {
            InputfilePath = args[2];
            filenum = 1;
        } else if (Objects.equals(args[1], "-u")) {
            fromurl = 1;
            filenum = 1;
            // The download finishes before any flag is parsed; a failed download ends the process
            // inside download.
            download(args[2], new File(args[3]));
            InputfilePath = args[3];
        } else {
            System.out.println("Input wrong! Please input 'welnonor -h' to learn how to use it!");
            return;
        }
        // Flags are handled in order. A later -e flag overwrites optimize, but lists loaded by an
        // earlier -e flag stay in place.
        for (int i = 3; i < args.length; i++) {
            if (fromurl == 1) {
                System.out.println("right");
                fromurl = 0;
                continue;
            }
            // A -h here still returns before analysis, even though a -u download has already run.
            if (args[i].equals("-h")) {
                System.out.println("welnonor v1.0.0 apk逆向工具使用说明（针对网址信息静态分析）\n" +
                        "1.-url\t\t\t提取全部url信息 \n" +
                        "2.-sni\t\t\t提取全部sni信息 \n" +
                        "3.-f\t\t\t分析上传的文件  xxx.apk\n" +
                        "4.-d\t\t\t分析文件夹  \te.g. /home/xxx/test/\n" +
                        "5.-u\t\t\t下载并分析某一网站的apk文件\te.g. https://www.xx.com/test.apk\n" +
                        "6.-noida\t\t对android逆向后的.so文件不进行深度分析（消耗的时间可能会相对少一些，但是结果可能不全）\n" +
                        "7.-notsave\t\t删除apk逆向的中间文件（主要包括smali代码以及一些xml文件），否则默认会删除\n" +
                        "8.-o\t\t\t导出txt文件(夹)位置 \n" +
                        "9.-e1|-e2|-e3\t\t结果优化的三个级别，根据功能需要具体选择(若需原始数据不建议优化)\n" +
                        "10.-h\t\t\t帮助\n" +
                        "\n" +
                        "##以下为待开发功能：\n" +
                        "11.-phone\t\t\t获取app中全部的电话号码\n" +
                        "12.-email\t\t\t获取app中全部的email信箱网址\n" +
                        "13.-auth\t\t\t获取app所需的全部权限\n" +
                        "\n" +
                        "##出于安全考虑-notsave功能暂时停止启用，如需删除请手动删除临时文件夹tempfiles\n" +
                        "##优化的两个级别:\n" +
                        "\t-e1:删除一些常见的API网址或程序相关的域名，如：含github，java等字段的网址\n" +
                        "\t-e2:在-e1基础上删除一些提供第三方服务API的网址，如:qq，baidu，alipay等\n" +
                        "\t-e3:只保留自己所需要字段的结果信息，如：只保留含有bd、baidu等字段的url\n" +
                        "\t优化将导致部分可能相关的结果被删除，请确定后再执行\n" +
                        "\t具体需要删除的特征字段保存在目录下patterns.conf和APIs.conf中，可自行修改需要删除的字段\n" +
                        "\t具体需要保留的特征字段保存在目录下remain.conf中，通常不建议使用此选项\n" +
                        "\n" +
                        "使用方法：./welnonor -提取内容 -参数1 提取文件类型 (-o -输出文件文本路径) -其他运行参数\n" +
                        "使用示例一: ./welnonor  -url -d test/ -noida\n" +
                        "提取/home/xxx/test下的全部apk中的url信息，.so文件不进行进一步分析，导出结果为默认当前路径下的与原apk同名的txt\n" +
                        "使用示例二: ./welnonor  -sni -u https://www.xx.com/test.apk test.apk -o /home/xxx/test/outputs.txt\n" +
                        "服务器去指定网站下载对应的apk并提取sni，.so文件不进行进一步分析，导出位置为/home/xxx/test下的outputs.txt\n");
                return;
            } else if (Objects.equals(args[i], "-o")) {
                // The value after -o is a folder prefix in -d mode and a file path in single-file
                // mode; i is advanced past it below.
                if (filenum == 0) {
                    OutputfilestxtPath = args[i + 1];
                } else if (filenum == 1) {
                    OutputfiletxtPath = args[i + 1];
                } else {
                    System.out.println("Input wrong! Please input 'welnonor -h' to learn how to use it!");
                    return;
                }
                output = true;
                i = i + 1;
            } else if (Objects.equals(args[i], "-noida")) {
                isida = 1;
            } else if (Objects.equals(args[i], "-e1")) {
                // -e1 loads only the reject list; ReadSNI then passes a null list to StrFormat2,
                // which falls back to patterns.
                optimize = 1;
                File filepattern = new File(PatternPath);
                ReadPatterns(filepattern, 0);
            } else if (Objects.equals(args[i], "-e2")) {
                // -e2 needs both reject lists, since ReadSNI checks patterns first and then the
                // -e2 list.
                optimize = 2;
                File filepattern = new File(PatternPath);
                ReadPatterns(filepattern, 0);
                File apppattern = new File(PatternAPPsPath);
                ReadPatterns(apppattern, 1);
            } else if (Objects.equals(args[i], "-e3")) {
                // -e3 loads only the keep list that ReadSNI1 uses.
                optimize = 3;
                File filepattern = new File(APPsNamePath);
                ReadPatterns(filepattern, 2);
            } else if (Objects.equals(args[i], "-notsave")) {
                issave = 1;
            } else {
                System.out.println("Input wrong! Please input 'welnonor -h' to learn how to use it!");
                return;
            }
        }

        // Folder mode: without -o, reports go to ./output/. The tempfiles folder is created in
        // every case before hookfiles decodes into it.
        if (filenum == 0) {
            if (Objects.equals(InputfilesPath, null)) {
                System.out.println("Input wrong! Please input 'welnonor -h' to learn how to use it!");
                return;
            }
            if (!output) {
                // The canonical path of an empty File is the working directory.
                File directory = new File("");
                String currentPath = directory.getCanonicalPath();
                makedir("output");
                OutputfilestxtPath = currentPath + "/output/";
            }
            File directory = new File("");
            String currentPath = directory.getCanonicalPath();
            makedir("tempfiles");
            outputtempfilePath = currentPath + "/tempfiles/";
            hookfiles();
        }
        if (filenum == 1) {
            // An empty path stops here before hookfile runs.
            if (Objects.equals(InputfilePath, "")) {
                System.out.println("Input wrong! Please input 'welnonor -h' to learn how to use it!");
                return;
            }
            // Default report name is the part after the last "/" with ".txt" added, in the working
            // directory; e.g. /home/a/test.apk gives <cwd>/test.apk.txt.
            if (!output) {
                File directory = new File("");
                String currentPath = directory.getCanonicalPath();
                int position = InputfilePath.lastIndexOf("/");
                String res = InputfilePath.substring(position + 1);
                OutputfiletxtPath = currentPath + "/" + res + ".txt";
            }
            File directory = new File("");
            String currentPath = directory.getCanonicalPath();
            makedir("tempfiles");
            outputtempfilePath = currentPath + "/tempfiles/";
            hookfile();
        }
        if (issave == 1) {
        }

    }

    /**
     * Creates one folder under user.dir if it is missing. mkdir does not create parents, and its
     * result is not checked.
     */
    public static void makedir(String dirName) {
        String currentDir = System.getProperty("user.dir");//定义当前路径
        String tempDirPath = currentDir + "/" + dirName;
        File tempDir = new File(tempDirPath);
        if (!tempDir.exists()) {
            tempDir.mkdir();
        }
    }

    /**
     * Streams the response body to fileLoc in 1 KB chunks and prints the progress each time it
     * passes another 10 percent. Any IOException prints the trace and exits with status 1.
     */
    public static void download(String urlLink, File fileLoc) {
        try {
            byte[] buffer = new byte[1024];
            int readbyte = 0;
            double TotalDownload = 0; // TotalDownload represents number of bytes read
            double percentOfDownload = 0; // percentOfDownload represents the percentage of download completed
            double filesize = 0;
            // getContentLengthLong returns -1 when the server sends no length, for example with a
            // chunked response. The file is then read to its end and no percentage is printed.
            URL url = new URL(urlLink);
            HttpURLConnection http = (HttpURLConnection) url.openConnection();
            http.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
            filesize = http.getContentLengthLong(); // Getting the filesize

            BufferedInputStream input = new BufferedInputStream(http.getInputStream());
            FileOutputStream outputfile = new FileOutputStream(fileLoc);
            BufferedOutputStream bufferOut = new BufferedOutputStream(outputfile, 1024);
            int i = 1;//下一个要打印的10%进度档位
            while ((readbyte = input.read(buffer, 0, 1024)) >= 0) {
                bufferOut.write(buffer, 0, readbyte);

                // Calculate how much has been downloaded
                TotalDownload += readbyte;

                // Make sure that TotalDownload and filesize are Double, because it will return 0 if
                // any of them are integer
                percentOfDownload = (TotalDownload * 100) / filesize;
                String percent = String.format("%.2f", percentOfDownload);
                // Only one step is printed per chunk. E.g. with a 10,000-byte file: after 2,048
                // bytes, 20.48 > 10 prints "20.48%" and i becomes 2; after 3,072 bytes, 30.72 > 20
                // prints again.
                if (percentOfDownload > 10 * i) {
                    System.out.println(percent + "%");
                    i++;
                }

            }
            System.out.println("Your download is now complete.");
            // Closing the buffered stream flushes its last partial buffer into the file.
            bufferOut.close();
            input.close();

        } catch (IOException e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    public static void hookfiles() throws IOException {
        Map<String, String> map = getFilesDatas(InputfilesPath);
        for (String key : map.keySet()) {
            File filetemp = new File(InputfilesPath + key);
            Test30(filetemp);
        }
        for (String key : map.keySet()) {
            // Fresh buffers for each APK keep one report from carrying the previous APK's text;
            // temp is reset inside traverseFolder1.
            result0 = new StringBuilder();
            result = new StringBuilder();
            SpecialSNI = new StringBuilder();
            // Removing ".apk" gives the same folder name that Test30 passed to apktool with -o.
            traverseFolder1(outputtempfilePath + key.replace(".apk", ""));
            File newfile = new File(OutputfilestxtPath + key + ".txt");
            PrintStream ps = new PrintStream(new FileOutputStream(newfile));
            // hookresult must run before printing, because it is what appends the filtered hits to
            // result0.
            hookresult();
            ps.println(result0);
            ps.close();
        }

    }

    /**
     * Single-file mode: scans this APK's own folder under tempfiles, as hookfiles does.
     */
    public static void hookfile() throws IOException {
        File filetemp = new File(InputfilePath);
        Test30(filetemp);
        // hookresult appends to SpecialSNI when optimize is above zero, so it must exist before
        // that call; result and result0 are still at their initial empty values.
        SpecialSNI = new StringBuilder();
        File newfile = new File(OutputfiletxtPath);
        // The folder name is derived as in Test30, from the file name without ".apk".
        traverseFolder1(outputtempfilePath + filetemp.getName().replace(".apk", ""));
        PrintStream ps = new PrintStream(new FileOutputStream(newfile));
        hookresult();
        ps.println(result0);
        ps.close();
    }

    /**
     * Keeps the lines of result that pass StrFormat1 and appends them to result0, filtered by the
     * -e level in optimize. Shared by hookfiles and hookfile.
     */
    public static void hookresult() throws IOException {
        // Each hit sits on its own line; lines failing StrFormat1 are dropped before the -e
        // filters see them.
        String[] lines = result.toString().split("\n");
        StringBuilder sb2 = new StringBuilder();
        for (String line : lines) {
            if (StrFormat1(line)) {
                sb2.append(line + "\n");
            }
        }
        if (optimize == 0) {
            result0.append(sb2);
        } else {
            // A copy of the -e2 list, or an empty list when it was never loaded, so ReadSNI always
            // receives a non-null list.
            List<String> AppPatternTemp = patternAPP == null ? new ArrayList<String>() : new ArrayList<String>(patternAPP);
            // At -e1 the list is passed but not consulted, because ReadSNI uses it only when
            // optimize is 2.
            if (optimize == 1 || optimize == 2) {
                String[] lines1 = sb2.toString().split("\n");
                ReadSNI(lines1, AppPatternTemp);
                // With any -e level only SpecialSNI reaches result0, so lines rejected by the
                // filters never reach the report. SpecialSNI is not cleared here; callers reset
                // it.
                result0.append(SpecialSNI);
            } else if (optimize == 3) {
                String[] lines1 = sb2.toString().split("\n");
                ReadSNI1(lines1);
                result0.append(SpecialSNI);
            }
        }
    }

    /**
     * Returns a map whose keys are the names of regular files directly inside filePath, with null
     * values. The i-th name from list() is paired with the i-th File from listFiles().
     */
    public static Map<String, String> getFilesDatas(String filePath) {
        Map<String, String> files = new HashMap<String, String>();
        File file = new File(filePath);
        String[] fileNameLists = file.list();
        File[] filePathLists = file.listFiles();
        for (int i = 0; i < filePathLists.length; i++) {
            if (filePathLists[i].isFile()) {
                files.put(fileNameLists[i], null);
            }
        }
        return files;
    }

    public static StringBuilder Test300(File file) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
        String linetxt = null;
        while ((linetxt = bufferedReader.readLine()) != null) {
            List<String> reslist = Test4(linetxt);
            if (reslist != null && reslist.size() >= 1) {
                for (int i = 0; i < reslist.size(); i++) {
                    String tempurl = reslist.get(i);
                    String tempSNItest = substringTest03(tempurl);
                    if (temp.add(tempSNItest + "\n")) {
                        result.append(tempSNItest + "\n");
                    }
                }
            }
        }
        bufferedReader.close();
        return result;
    }

    /**
     * Same as Test300 but keeps each hit whole, so URLs differing only in path stay separate
     * entries.
     */
    public static StringBuilder Test301(File file) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
        String linetxt = null;
        while ((linetxt = bufferedReader.readLine()) != null) {
            List<String> reslist = Test4(linetxt);
            if (reslist != null && reslist.size() >= 1) {
                for (String tempurl : reslist) {
                    if (temp.add(tempurl + "\n")) {
                        result.append(tempurl + "\n");
                    }
                }
            }
        }
        bufferedReader.close();
        return result;
    }

    public static void ReadSNI(String[] lines, List<String> AppPatternTemp) throws IOException {
        for (int i = 0; i < lines.length; i++) {
            if (StrFormat2(lines[i], null)) {
                if (optimize == 2) {
                    if (StrFormat2(lines[i], AppPatternTemp) && lines[i].length() < 35) {
                        SpecialSNI.append(lines[i] + "\n");
                    }
                } else {
                    if (lines[i].length() < 35) {
                        SpecialSNI.append(lines[i] + "\n");
                    }
                }
            }
        }
    }

    /**
     * Keeps lines shorter than 35 characters that contain at least one entry of patternAPPUsed.
     */
    public static void ReadSNI1(String[] lines) throws IOException {
        int flag = 0;
        for (int i = 0; i < lines.length; i++) {
            flag = 0;
            // The loop variable shadows the static temp set, which is left untouched. Every entry
            // is tested, with no early exit.
            for (String temp : patternAPPUsed) {
                if (lines[i].contains(temp)) {
                    flag = 1;
                }
            }
            if (flag == 1 && lines[i].length() < 35) {
                SpecialSNI.append(lines[i] + "\n");
            }
        }
    }

    /**
     * Copies lines containing "  versionName:" (with two leading spaces) into result0, so they
     * come before the hits in the report. traverseFolder1 calls this only for .yml files at the
     * top of the decoded folder.
     */
    public static void Test31(File file) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
        String linetxt = null;
        while ((linetxt = bufferedReader.readLine()) != null) {
            if (linetxt.contains("  versionName:")) {
                result0.append(linetxt + "\n");
            }
        }
        bufferedReader.close();
    }

    public static String substringTest03(String url) {
        int index = url.indexOf("/");
        index = url.indexOf("/", index + 1);
        index = url.indexOf("/", index + 1);
        if (index != -1) {
            return url.substring(0, index);
        }
        return url;
    }

    /**
     * Decodes the APK into tempfiles/<name without .apk> and echoes the tool's output. Any
     * exception prints the trace and exits with status 1.
     */
    public static void Test30(File file) throws IOException {
        System.out.println("Decoding the apk file, please wait ......");
        // Runtime.exec(String) splits this command on whitespace, so none of the paths may contain
        // spaces. -f replaces the folder that an earlier run decoded from a file of the same name.
        String dosCommand = apktoolPath + " d -f " + "-o" + outputtempfilePath + file.getName().replace(".apk", "") + " " + file.getAbsolutePath() + "\n";
        try {
            Process process = Runtime.getRuntime().exec(dosCommand);
            String line = null;
            // 错误流和输出流问题都要处理，以便子程序在某些条件下不会阻塞
            BufferedReader stderr = new BufferedReader(new InputStreamReader(process.getErrorStream(), "gb2312"));

            // Standard error is read to its end first, then standard output, each line echoed to
            // the console and decoded as gb2312; the method returns only after both streams end.
            while ((line = stderr.readLine()) != null) {
                System.out.println("stderr:" + line);
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), "gb2312"));
            while ((line = in.readLine()) != null) {
                System.out.println(line);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Runs the program at idaPath with -B on one .so file through a single-thread pool, waiting at
     * most 20 seconds. Returns true only when the task returns "true", i.e. the process exited
     * with 0.
     */
    public static boolean Test32(File file) {
        boolean idaStatus = false;
        ExecutorService exec = Executors.newFixedThreadPool(1);
        // A one-element array lets the task hand its Process to the outer thread, since the
        // anonymous class can only capture effectively final locals.
        Process[] idaProcess = new Process[1];
        //创建一个有返回值的任务
        Callable<String> call = new Callable<String>() {
            @Override
            public String call() throws Exception {
                String dosCommand = idaPath + " -B " + file.getAbsolutePath();

                try {
                    Process process = Runtime.getRuntime().exec(dosCommand);
                    String line = null;
                    idaProcess[0] = process;
                    // 错误流和输出流问题都要处理，以便子程序在某些条件下不会阻塞
                    BufferedReader stderr = new BufferedReader(new InputStreamReader(process.getErrorStream(), "gb2312"));

                    while ((line = stderr.readLine()) != null) {
                        System.out.println("stderr:" + line);
                    }
                    BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), "gb2312"));
                    while ((line = in.readLine()) != null) {
                        System.out.println(line);
                    }
                    in.close();
                    return String.valueOf(process.waitFor() == 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If exec or reading fails, the command string is returned; parseBoolean reads it
                // as false.
                return dosCommand;


            }
        };
        try {
            //执行任务并获取Future对象
            Future<String> future = exec.submit(call);
            //从Future对象上获取任务的返回值，指定任务20秒后超时
            String obj = future.get(20000, TimeUnit.MILLISECONDS);

            // parseBoolean gives true only for "true", ignoring case, so both "false" and the
            // command string give false.
            idaStatus = Boolean.parseBoolean(obj);
            System.out.println("the return value from call is :" + obj);
        } catch (TimeoutException ex) {
            System.out.println("====================task time out===============");
            // idaProcess[0] is set only once exec has returned inside the task.
            idaProcess[0].destroy();
            ex.printStackTrace();
            idaStatus = false;
        } catch (Exception e) {
            System.out.println("failed to handle.");

            e.printStackTrace();
            idaStatus = false;
        }
        //关闭线程池
        exec.shutdown();
        return idaStatus;
    }


    /**
     * Collects every http/https URL and every dotted IPv4 not next to a dot or digit. After each
     * match, all copies of it are removed from the text and matching restarts on the shorter text,
     * so a value repeated on one line is reported once. Returns null for null text.
     */
    public static List<String> Test4(String text) {
        if (text == null) {
            return null;
        }
        List<String> reslist = new ArrayList<>();
        Pattern pattern = Pattern.compile("(https?|http)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]|((?<!((\\.)|[0-9]))(((25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9][0-9]|[0-9])\\.){3}(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9][0-9]|[0-9]))(?!(\\.)|[0-9]))");
        Matcher matcher = pattern.matcher(text);
        String res = null;
        while (matcher.find()) {
            //返回给定输入序列与此匹配器的模式相匹配的子序列
            if (isIPv4LargeThan100(matcher.group())) {
                reslist.add(matcher.group());
            }
            res = matcher.group();
            text = text.replace(res, "");
            matcher = pattern.matcher(text);
        }

        return reslist;
    }

    /**
     * Only a string that is exactly a dotted IPv4 can be rejected; every other string returns
     * true.
     */
    public static boolean isIPv4LargeThan100(String ipv4) {
        Pattern pattern = Pattern.compile("(?<!\\.)(((25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9][0-9]|[0-9])\\.){3}(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9][0-9]|[0-9]))(?!\\.)");
        Matcher matcher = pattern.matcher(ipv4);
        // 字符串是否与正则表达式相匹配
        // 若字符串符合IP地址格式
        if (matcher.matches()) {
            String[] array = ipv4.split("\\.");
            //若IP地址首段不大于10或地址段相加后不超过100则返回false
            return Integer.parseInt(array[0]) > 10 && (Integer.parseInt(array[0]) + Integer.parseInt(array[1]) + Integer.parseInt(array[2]) + Integer.parseInt(array[3]) > 100);
        }
        return true;
    }

    /**
     * Runs Test32 on one .so file and scans the listing it writes beside it (libx.so gives
     * libx.asm) with the scanner of classnum, since the walk has listed that folder already.
     */
    public static void hookso(File file) throws IOException {
        Test32(file);
        // Only a trailing ".so" is replaced. The return value of Test32 is not checked; whether
        // the .asm file exists decides if it is scanned.
        File asmfile = new File(file.getPath().replaceAll("\\.so$", ".asm"));
        if (asmfile.exists()) {
            if (classnum == 0) {
                Test300(asmfile);
            } else {
                Test301(asmfile);
            }
        }
    }

    /**
     * Breadth-first walk with a queue of folders; the two classnum branches differ only in which
     * scanner they call. Names with no dot, or ending in .java, .smali or .asm, are scanned as
     * text; other dotted names are skipped, apart from .so files sent to hookso when isida is 0.
     * E.g. smali/a/B.smali is scanned, res/values/strings.xml is skipped.
     */
    public static void traverseFolder1(String path) throws IOException {
        System.out.println("Searching ......");
        // Clearing here makes deduplication per APK; it also makes a repeat scan of an .asm file,
        // by hookso and again by the walk, add nothing new.
        temp.clear();
        File file = new File(path);
        if (classnum == 0) {
            if (file.exists()) {
                LinkedList<File> list = new LinkedList<File>();
                File[] files = file.listFiles();
                for (File file2 : files) {
                    if (file2.isDirectory()) {
                        list.add(file2);
                    } else if (file2.getName().endsWith(".yml")) {
                        Test31(file2);
                    } else if ((file2.getName().contains(".") && !file2.getName().endsWith(".java") && !file2.getName().endsWith(".smali") && !file2.getName().endsWith(".asm"))) {
                        if (file2.getName().endsWith(".so") && isida == 0) {
                            hookso(file2);
                        }
                    } else {
                        Test300(file2);
                    }
                }
                File temp_file;
                while (!list.isEmpty()) {
                    temp_file = list.removeFirst();
                    files = temp_file.listFiles();
                    for (File file2 : files) {
                        if (file2.isDirectory()) {
                            list.add(file2);
                        } else if ((file2.getName().contains(".") && !file2.getName().endsWith(".java") && !file2.getName().endsWith(".smali") && !file2.getName().endsWith(".asm"))) {
                            if (file2.getName().endsWith(".so") && isida == 0) {
                                hookso(file2);
                            }
                        } else {
                            Test300(file2);
                        }
                    }
                }
            } else {
                // A missing folder adds nothing, so the report then holds only what hookresult
                // finds in result.
                System.out.println("文件不存在!");
            }
        } else if (classnum == 1) {
            if (file.exists()) {
                LinkedList<File> list = new LinkedList<File>();
                File[] files = file.listFiles();
                for (File file2 : files) {
                    if (file2.isDirectory()) {
                        list.add(file2);
                    } else if (file2.getName().endsWith(".yml")) {
                        Test31(file2);
                    } else if ((file2.getName().contains(".") && !file2.getName().endsWith(".java") && !file2.getName().endsWith(".smali") && !file2.getName().endsWith(".asm"))) {
                        if (file2.getName().endsWith(".so") && isida == 0) {
                            hookso(file2);
                        }
                    } else {
                        Test301(file2);
                    }
                }
                File temp_file;
                while (!list.isEmpty()) {
                    temp_file = list.removeFirst();
                    files = temp_file.listFiles();
                    for (File file2 : files) {
                        if (file2.isDirectory()) {
                            list.add(file2);
                        } else if ((file2.getName().contains(".") && !file2.getName().endsWith(".java") && !file2.getName().endsWith(".smali") && !file2.getName().endsWith(".asm"))) {
                            if (file2.getName().endsWith(".so") && isida == 0) {
                                hookso(file2);
                            }
                        } else {
                            Test301(file2);
                        }
                    }
                }
            } else {
                System.out.println("文件不存在!");
            }
        }

    }

    /**
     * num 0 fills patterns, 1 fills patternAPP, any other value fills patternAPPUsed, each call
     * replacing the list. Lines are kept as read, untrimmed; an empty line is contained in every
     * string, so in a reject list it rejects every line.
     */
    public static void ReadPatterns(File file, int num) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
        String linetxt = null;
        if (num == 0) {
            patterns = new ArrayList<String>();
            while ((linetxt = bufferedReader.readLine()) != null) {
                patterns.add(linetxt);
            }
        } else if (num == 1) {
            patternAPP = new ArrayList<String>();
            while ((linetxt = bufferedReader.readLine()) != null) {
                if (linetxt.length() < 35) {
                    patternAPP.add(linetxt);
                }
            }
        } else {
            patternAPPUsed = new ArrayList<String>();
            while ((linetxt = bufferedReader.readLine()) != null) {
                if (linetxt.length() < 35) {
                    patternAPPUsed.add(linetxt);
                }
            }

        }
        bufferedReader.close();
    }

    public static boolean StrFormat1(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {

            url = url.substring(url.indexOf("//") + 2);

        }
        if (!url.contains(".")) {
            return false;
        }
        if (url.charAt(0) == '.') {
            return false;
        }
        if ((url.contains("www") || url.contains("WWW")) && findStrCount(url, ".", 0) < 2) {
            return false;
        }
        if (Character.isDigit(url.charAt(1)) && isCorrectIp2(url)) {
            if (internalIp(url)) {
                return false;
            }

        } else {
            if (url.contains("%s") || url.contains("%d") || url.contains("%ld")) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns false as soon as any list entry occurs as a substring of url. A null list means the
     * patterns field, which must have been loaded.
     */
    public static boolean StrFormat2(String url, List<String> AppPatternTemp) {
        if (AppPatternTemp == null) {
            for (String temp : patterns) {
                if (url.contains(temp)) {
                    return false;
                }
            }
        } else {
            for (String temp : AppPatternTemp) {
                if (url.contains(temp)) {
                    return false;
                }
            }
        }
        return true;
    }


    //寻找某子字符串在母字符串中出现的次数
    public static int findStrCount(String oriStr, String findStr, int count) {
        // Non-overlapping count, carried through recursion: "a.b.c" with "." gives 2.
        if (oriStr.contains(findStr)) {
            count++;
            oriStr = oriStr.substring(oriStr.indexOf(findStr) + findStr.length());
            count = findStrCount(oriStr, findStr, count);
        }
        return count;
    }

    public static boolean internalIp(String ip) {
        byte[] addr = textToNumericFormatV4(ip);
        return internalIp(addr) || "127.0.0.1".equals(ip);
    }

    /**
     * Java bytes are signed, so the constants are cast the same way as the address bytes: 172 is
     * 0xAC in both and the switch still matches. Covers 10/8, 172.16–172.31 and 192.168/16.
     */
    private static boolean internalIp(byte[] addr) {
        if (addr.equals(null) || addr.length < 2) {
            return true;
        }
        final byte b0 = addr[0];
        final byte b1 = addr[1];
        //10.x.x.x/8
        final byte SECTION_1 = 0x0A;
        //172.16.x.x/12
        final byte SECTION_2 = (byte) 0xAC;
        final byte SECTION_3 = 0x10;
        final byte SECTION_4 = 0x1F;
        //192.168.x.x/16
        final byte SECTION_5 = (byte) 0xC0;
        final byte SECTION_6 = (byte) 0xA8;
        switch (b0) {
            case SECTION_1:
                return true;
            case SECTION_2:
                if (b1 >= SECTION_3 && b1 <= SECTION_4) {
                    return true;
                }
                return false;
            case SECTION_5:
                // When the second byte is not 0xA8, control falls into default and returns false.
                switch (b1) {
                    case SECTION_6:
                        return true;
                }
            default:
                return false;

        }
    }

    public static byte[] textToNumericFormatV4(String text) {
        if (text.length() == 0) {
            return null;
        }

        byte[] bytes = new byte[4];
        // The -1 limit keeps trailing empty parts, so "1.2.3." has four parts, the last one fails
        // parsing, and the result is null.
        String[] elements = text.split("\\.", -1);
        try {
            long l;
            int i;
            switch (elements.length) {
                case 1:
                    l = Long.parseLong(elements[0]);
                    if ((l < 0L) || (l > 4294967295L))
                        return null;
                    bytes[0] = (byte) (l >> 24 & 0xFF);
                    bytes[1] = (byte) ((l & 0xFFFFFF) >> 16 & 0xFF);
                    bytes[2] = (byte) ((l & 0xFFFF) >> 8 & 0xFF);
                    bytes[3] = (byte) (l & 0xFF);
                    break;
                case 2:
                    l = Integer.parseInt(elements[0]);
                    if ((l < 0L) || (l > 255L))
                        return null;
                    bytes[0] = (byte) (l & 0xFF);
                    l = Integer.parseInt(elements[1]);
                    if ((l < 0L) || (l > 16777215L))
                        return null;
                    bytes[1] = (byte) (l >> 16 & 0xFF);
                    bytes[2] = (byte) ((l & 0xFFFF) >> 8 & 0xFF);
                    bytes[3] = (byte) (l & 0xFF);
                    break;
                case 3:
                    for (i = 0; i < 2; ++i) {
                        l = Integer.parseInt(elements[i]);
                        if ((l < 0L) || (l > 255L))
                            return null;
                        bytes[i] = (byte) (l & 0xFF);
                    }
                    l = Integer.parseInt(elements[2]);
                    if ((l < 0L) || (l > 65535L))
                        return null;
                    bytes[2] = (byte) (l >> 8 & 0xFF);
                    bytes[3] = (byte) (l & 0xFF);
                    break;
                case 4:
                    for (i = 0; i < 4; ++i) {
                        l = Integer.parseInt(elements[i]);
                        if ((l < 0L) || (l > 255L))
                            return null;
                        bytes[i] = (byte) (l & 0xFF);
                    }

                    break;
                default:
                    return null;
            }


        } catch (NumberFormatException e) {
            return null;
        }
        return bytes;
    }

    public static boolean isCorrectIp2(String ipString) {
        String ipRegex = "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}";
        int number;
        if (ipString.matches(ipRegex)) {
            String[] ipArray = ipString.split("\\.");
            for (int i = 0; i < ipArray.length; i++) {
                number = Integer.parseInt(ipArray[i]);
                if (number < 0 || number > 255) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

}
