.class public Lb/B;
.super Ljava/lang/Object;

.method public static f()V
    .registers 1
    const-string v0, "https://api.two.example.com/v2/pay"
    return-void
.end method
