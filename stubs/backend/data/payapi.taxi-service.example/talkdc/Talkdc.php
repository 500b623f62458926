{
 "Hint": "請選擇撥打方式",
 "Dialnolist": [
  {
   "btnTitle": "撥打乘客",
   "phone": "0900000009"
  }
 ]
}
