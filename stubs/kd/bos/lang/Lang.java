/* Stand-in of the host platform: the languages a user works in. */
package kd.bos.lang;

public enum Lang {
    zh_CN
}
