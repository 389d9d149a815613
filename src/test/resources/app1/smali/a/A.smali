.class public La/A;
.super Ljava/lang/Object;

.method public static f()V
    .registers 1
    const-string v0, "https://api.one.example.com/v1/login"
    const-string v0, "http://192.168.1.20/admin"
    const-string v0, "https://cdn.one.example.com/img/%s.png"
    const-string v0, "https://github.com/one/lib"
    const-string v0, "https://open.qq.com/one"
    return-void
.end method
