{
 "Status": "OK"
}
