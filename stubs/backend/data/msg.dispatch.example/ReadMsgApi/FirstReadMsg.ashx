{
 "ans": "OK"
}
