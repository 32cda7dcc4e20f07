/*
 * Performs one HTTP request and returns the body bytes, or null. The constructor appends the
 * content to the URL as a query string. openConnection can route through LTSMS.gateway, keeping
 * the real host in an X-Online-Host header, and readResponse sends any body and reads the reply.
 * fetch runs the two in order and retries once when the reply was a WML page. The connection field
 * is shared by these calls, and fetch closes it at the end.
 */
package com.garsario.channel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class HttpFetcher {
    private boolean useProxy; // 是否使用代理
    private boolean wapRedirect; // 是否是WAP跳转
    private String url; // 请求URL
    private boolean useGet; // 是否使用GET请求
    private byte[] postBody; // POST请求体
    private HttpConnection connection;

    /**
     * Content is appended after "?" as given; no encoding is applied here.
     */
    HttpFetcher(String url_1, boolean secure, boolean proxy, String content) {
        url = url_1;
        useGet = true;
        useProxy = proxy;
        if (useGet) {
            url = url + "?" + content;
        } else {
            try {
                postBody = content.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                postBody = content.getBytes();
            }
        }
        wapRedirect = false;
    }

    private final HttpConnection openConnection() {
        String urlData;
        String host;

        if (useProxy) {
            StringBuffer buffer = new StringBuffer().append("http://").append(LTSMS.gateway);
            String temp = url.substring(7);
            host = temp.indexOf(47) < 0 ? temp : temp.substring(0, temp.indexOf(47));
            urlData = buffer.append(temp.indexOf(47) >= 0 ? temp.substring(temp.indexOf(47)) : temp)
                    .toString();
        } else {
            urlData = url;
            host = "";
        }

        try {
            // Mode 1 is Connector.READ and 3 is READ_WRITE; the final true asks for timeout
            // exceptions.
            HttpConnection conn = (HttpConnection) Connector.open(urlData, useGet ? 1
                    : 3, true);
            conn.setRequestMethod(useGet ? "GET" : "POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("User-Agent", "LT_MINI_BROWSER");
            conn.setRequestProperty("Content-Language", "zh-cn");
            conn.setRequestProperty("Accept", "text/plain");
            conn.setRequestProperty("Connection", "close");
            if (useProxy) {
                // The gateway gets the original host, with port 80, in this header.
                conn.setRequestProperty("X-Online-Host", host + ":80");
            }
            return conn;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when there is no connection, on any IOException, or when the reply is WML; in
     * the WML case wapRedirect is set so fetch can retry. Without a positive length the body is
     * read byte by byte to end of stream; with one, exactly that many bytes are read.
     */
    private final byte[] readResponse() {
        byte[] result = null;
        InputStream inputStream = null;

        if (connection != null) {
            try {
                if (!useGet) {
                    connection.setRequestProperty("Content-Length",
                            String.valueOf(postBody.length));
                    OutputStream outputStream = connection.openOutputStream();
                    outputStream.write(postBody);
                    outputStream.close();
                }

                // getResponseCode sends the request. The code is only printed, and the body is
                // read whatever the status.
                int responseCode = connection.getResponseCode();
                System.out.println("response code = " + responseCode);
                String contentType = connection
                        .getHeaderField("Content-Type");
                if (contentType != null && contentType.indexOf("text/vnd.wap.wml") != -1) {
                    wapRedirect = true;
                } else {
                    inputStream = connection.openInputStream();
                    int length = (int) connection.getLength();
                    if (length <= 0) {
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                        int byteRead;
                        while ((byteRead = inputStream.read()) != -1) {
                            byteArrayOutputStream.write(byteRead);
                        }

                        byteArrayOutputStream.flush();
                        byte[] data = byteArrayOutputStream.toByteArray();
                        byteArrayOutputStream.close();
                        result = data;
                    } else {
                        byte[] data = new byte[length];
                        // 读取直到填满或流结束
                        int offset = 0;
                        while (offset < length) {
                            int count = inputStream.read(data, offset, length - offset);
                            // A stream that ends early is a failed read: no part body is returned.
                            if (count == -1) {
                                throw new IOException("body shorter than its Content-Length");
                            }
                            offset += count;
                        }
                        result = data;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Waits 50 ms before connecting. After a WML reply, a second connection to the same URL is
     * opened and read once. A SecurityException, such as a denied network permission, reaches the
     * caller after the connection is closed.
     */
    final byte[] fetch() {
        byte[] data = null;
        try {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            connection = openConnection();
            data = readResponse();
            if (data == null && wapRedirect) {
                connection = null;
                connection = openConnection();
                data = readResponse();
            }
        } catch (SecurityException e) {
            throw e;
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                    connection = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }
}
