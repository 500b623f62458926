{"Svc":1,"Api_ret":1,"Msg":"OK","Status":"0"}
