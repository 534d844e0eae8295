// Stand-in for Umeng share/sign-in: the platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA
{
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA, DOUBAN
}
