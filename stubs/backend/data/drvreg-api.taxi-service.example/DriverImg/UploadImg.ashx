{"msg":"OK"}
