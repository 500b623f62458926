{
 "is_ans": false,
 "ans": ""
}
