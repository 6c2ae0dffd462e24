package cn.xiaoneng.model;

/**
 * A message left while no staff is online.
 */
public class LeaveMessageParams {

    public String name = null;

    public String tel = null;

    public String email = null;

    public String content = null;

    public String pageTitle = null;

    public String pageUrl = null;
}
