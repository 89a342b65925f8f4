package com.obrilia.kakaclean.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Shell命令执行类。
 * 可以执行普通权限命令和ROOT权限命令
 * 使用时只需要调用exec，传入即可
 * 调用时开启新线程防止卡顿哟~
 */
public class ShellExecutor {

	/**
	 * 执行一条命令，并读取其输出
	 * 
	 * @param command
	 *            要执行的命令
	 * @param isRoot
	 *            是否使用ROOT权限
	 * @param waitForResult
	 *            是否等待命令结束以获得退出码
	 * @return 执行结果
	 */
	public static ExecResult exec(String command, boolean isRoot,
			boolean waitForResult) {
		return exec(new String[] { command }, isRoot, true, waitForResult);
	}

	/**
	 * 执行多条命令 Execute multiple lines of commands.
	 * 
	 * @param commands
	 *            要执行的命令
	 * @param isRoot
	 *            是否使用ROOT权限
	 * @param needResult
	 *            是否读取标准输出和错误输出
	 * @param waitForResult
	 *            是否等待命令结束以获得退出码
	 * @return the result; stdout and stderr are null if
	 *         <code>needResult</code> is false.
	 */
	public static ExecResult exec(String[] commands, boolean isRoot,
			boolean needResult, boolean waitForResult) {
		// A null or empty list returns exit code -1 with null output and starts no shell.
		if (commands == null || commands.length == 0) {
			return new ExecResult(-1, null, null);
		}
		ExecResult result = new ExecResult(-1, null, null);
		Process process = null;
		BufferedReader successReader = null;
		BufferedReader errorReader = null;
		StringBuilder errorMsg = null;
		StringBuilder successMsg = null;
		DataOutputStream os = null;
		try {
			// One su or sh process receives every command on its stdin, so all commands share one
			// shell session and its state.
			process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
			os = new DataOutputStream(process.getOutputStream());
			for (String com : commands) {
				// Null entries are skipped. Each command ends with a newline so that the shell
				// runs it.
				if (com != null) {
					os.write(com.getBytes());
					os.writeBytes("\n");
					os.flush();
				}
			}
			// Without the trailing exit the shell keeps reading stdin and never terminates.
			os.writeBytes("exit\n");
			os.flush();
			if (needResult) {
				successMsg = new StringBuilder();
				errorMsg = new StringBuilder();
				successReader = new BufferedReader(new InputStreamReader(
						process.getInputStream()));
				errorReader = new BufferedReader(new InputStreamReader(
						process.getErrorStream()));
				String s;
				while ((s = successReader.readLine()) != null) {
					successMsg.append(s).append('\n');
					// without a wait, any line on stdout counts as success
					result.exitCode = 0;
				}
				// Error lines are appended without separators, unlike stdout lines.
				while ((s = errorReader.readLine()) != null) {
					errorMsg.append(s);
				}
			}
			// The wait comes after the reads, or a command whose output fills the pipe never
			// ends, and the real exit code replaces the guess above.
			if (waitForResult) {
				result.exitCode = process.waitFor();
			}
		} catch (IOException e) {
			// Failures are only logged, so the caller sees exit code -1 unless a value was already
			// set.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				if (successReader != null) {
					successReader.close();
				}
				if (errorReader != null) {
					errorReader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The process is destroyed on every path, including after a completed wait.
			if (process != null) {
				process.destroy();
			}
		}
		result.stdout = (successMsg == null ? null : successMsg.toString());
		result.stderr = (errorMsg == null ? null : errorMsg.toString());
		return result;
	}

	public static class ExecResult {
		public int exitCode;

		public String stdout;

		public String stderr;

		public ExecResult(int exitCode, String stdout, String stderr) {
			this.exitCode = exitCode;
			this.stdout = stdout;
			this.stderr = stderr;
		}
	}
}
