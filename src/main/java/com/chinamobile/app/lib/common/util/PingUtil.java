/*
 * Runs a command line through Runtime.exec, reads its standard output to the end, and treats exit
 * status 0 as success. getPingIpAddrResult returns the collected output or a "Fail: ..." message.
 * pingIpAddr returns only true or false, and a caught exception gives false. Both methods destroy
 * the process in finally.
 */
package com.chinamobile.app.lib.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class PingUtil {
    public static String getPingIpAddrResult(String pingCmd) {
        Process process = null;
        String mPingIpAddrResult = "";
        try {
            // exec(String) splits the command on whitespace and does not run a shell, so pipes,
            // redirection and quoting are not interpreted.
            process = Runtime.getRuntime().exec(pingCmd);
            mPingIpAddrResult = "";
            //读取ping的内容，可不加。
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            String line = null;
            StringBuilder sb = new StringBuilder();
            line = br.readLine();
            while (line != null) {
                // Lines are joined with no separator, so output "a" then "b" becomes "ab".
                sb.append(line);
                System.out.println(line);
                line = br.readLine();
            }
            mPingIpAddrResult = sb.toString();
            // Waiting only after stdout is drained keeps the child process from stalling on a full
            // output pipe.
            int status = process.waitFor();
            if (status == 0) {
                System.out.println("Ping 成功!!!");
                return mPingIpAddrResult;
            } else {
                return "Fail: IP addr not reachable";
            }
        } catch (IOException e) {
            return "Fail: IOException";
        } catch (InterruptedException e) {
            return "Fail: InterruptedException";
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    public static boolean pingIpAddr(String pingCmd) {
        boolean pingStatus = false;
        Process process = null;
        try {
            // Same whitespace-split command handling as in getPingIpAddrResult.
            process = Runtime.getRuntime().exec(pingCmd);
            //读取ping的内容，可不加。
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            String line = null;
            StringBuilder sb = new StringBuilder();
            line = br.readLine();
            while (line != null) {
                sb.append(line);
                System.out.println(line);
                line = br.readLine();
            }

            // Any non-zero exit status, for example when the host does not answer, returns false.
            int status = process.waitFor();
            if (status == 0) {
                System.out.println("Ping 成功!!!");
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {

        } catch (InterruptedException e) {

        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        // Reached only after an IOException or InterruptedException, so the result is always false
        // here.
        return pingStatus;
    }

    public static void main(String[] args) {


    }
}
